/*
 * Signs the user in with Google+ and hands the account to a helper that fetches a server auth
 * token, then closes when the helper reports back. onCreate restores saved state and builds a
 * PlusClient only if Play Services is available. onStart connects once and shows a progress
 * dialog. On connection, the account name and person id are read and passed to
 * GPlusServerAuthTokenHelper. The op id it returns routes later activity results to the helper and
 * picks out the matching result event from EventBus. A connection failure that has a resolution
 * starts the resolution flow and reconnects on RESULT_OK; a cancelled result or the result event
 * finishes the activity.
 */
package com.galvezo.shared.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.shared.fragments.DialogProgressFragment;
import com.galvezo.shared.remote.gplus.GPlusServerAuthTokenHelper;
import com.galvezo.shared.util.XLog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.plus.PlusClient;

import de.greenrobot.event.EventBus;

public class GooglePlusAuthActivity extends ActionBarActivity
{
	public static final String SAVED_STATE_G_ACC_NAME = "SAVED_STATE_G+_ACC_NAME";

	public static final String SAVED_STATE_G_ACC_ID = "SAVED_STATE_G+_ACC_ID";

	public static final String SAVED_STATE_CONNECT_ON_START = "SAVED_STATE_CONNECT_ON_START";

	private static final String FRAGMENT_TAG_CONNECTING_DIALOG = "FRAGMENT_TAG_CONNECTING_DIALOG";

	/**
	 * Request code for the resolution started in onConnectionFailed; onActivityResult reconnects
	 * when it comes back with RESULT_OK.
	 */
	private static final int REQUEST_CODE_PLUS_CLIENT_RESOLVE_ERR = 99;

	/**
	 * Passed to the Play Services error dialog; onActivityResult gives this code no special
	 * branch, so a RESULT_CANCELED still finishes the activity.
	 */
	private static final int REQUEST_CODE_G_PLAY_SERVICES_AVAILABLE = 100;

	public static final String SAVED_STATE_GET_SERVER_AUTH_TOKEN_OP_ID = "SAVED_STATE_GET_SERVER_AUTH_TOKEN_OP_ID";

	private PlusClient mPlusClient;

	private String mGPlusAccountName;

	private String mGPlusAccountId;

	/**
	 * Only used to delegate onActivityResult; the token request itself starts through the helper's
	 * static method in onConnected.
	 */
	private GPlusServerAuthTokenHelper mGPlusServerAuthTokenHelper = new GPlusServerAuthTokenHelper();

	/**
	 * Null until the token request starts, then the op id it returned; it gates delegation in
	 * onActivityResult, filters result events, and is saved so a recreated activity neither
	 * reconnects nor loses the match.
	 */
	private String mGetAuthTokenOpId;

	/**
	 * Starts true so the first onStart connects; it is cleared after that one connect. A recreated
	 * activity has a new client, so it connects again unless the token request has already started.
	 */
	private boolean mConnectOnStart = true;

    private View mLoadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setupActionBar();
		setContentView(R.layout.activity_google_plus_auth);
        mLoadingView = findViewById(R.id.gplus_auth_loading_view);

		if (savedInstanceState != null)
		{
			// Worked case: a saved flag of false with an op id saved gives false, so there is no
			// reconnect; a saved flag of false with no op id gives true, so the new client
			// connects; a missing flag defaults to true.
			mConnectOnStart = savedInstanceState.getBoolean(SAVED_STATE_CONNECT_ON_START, true)
					|| savedInstanceState.getString(SAVED_STATE_GET_SERVER_AUTH_TOKEN_OP_ID, null) == null;
			mGPlusAccountId = savedInstanceState.getString(SAVED_STATE_G_ACC_ID, null);
			mGPlusAccountName = savedInstanceState.getString(SAVED_STATE_G_ACC_NAME, null);
			mGetAuthTokenOpId = savedInstanceState.getString(SAVED_STATE_GET_SERVER_AUTH_TOKEN_OP_ID, null);
		}

		// mPlusClient is built only when Play Services reports SUCCESS; otherwise it stays null,
		// and onStart, onStop and onDestroy leave it alone.
		checkGooglePlayServicesAvailable();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		XLog.d("about to reg sticky");
		// Result events arrive only between onStart and onStop; registerSticky also delivers the
		// last sticky event of each subscribed type at once if one exists, and the op id check in
		// onEventMainThread drops events from another request.
		EventBus.getDefault().registerSticky(this);

		if (mConnectOnStart && mPlusClient != null)
		{
			XLog.d("connecting");
			mPlusClient.connect();
			// Cleared so a later onStart, such as one after returning from the resolution screen,
			// does not connect again; that reconnect goes through onActivityResult instead.
			mConnectOnStart = false;
			showConnectingDialog();
		}
		else
		{
			XLog.d("not connecting");
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		EventBus.getDefault().unregister(this);

		XLog.d();
		// Disconnects only when the activity is finishing; a stop for any other reason leaves the
		// client as it is.
		if (this.isFinishing() && mPlusClient != null)
		{
			XLog.d("is finishing - desconnect from plus client");
			mPlusClient.disconnect();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (mPlusClient != null)
		{
			// Detaches both listeners so the client no longer calls into this destroyed instance.
			mPlusClient.unregisterConnectionCallbacks(mPlusClientConnectionCallbacks);
			mPlusClient.unregisterConnectionFailedListener(mPlusClientOnConnectionFailed);
		}
	}

	@Override
	protected void onActivityResult(int theRequestCode, int theResponseCode, Intent theData)
	{
		XLog.d();
		// Once the token request has begun, the helper sees every result first and returns true
		// when it consumed it.
		if (mGetAuthTokenOpId != null)
		{
			XLog.d();
			boolean handledGrab = mGPlusServerAuthTokenHelper.onActivityResultDelegate(this, mGetAuthTokenOpId,
					mGPlusAccountName, mGPlusAccountId, theRequestCode, theResponseCode, theData);
			if (handledGrab)
				return;
		}

		XLog.d("responseCode:" + theResponseCode);
		// Only an OK result from the resolution flow reconnects; that flow is started from the
		// client's own failure callback, so the client exists here.
		if (theRequestCode == REQUEST_CODE_PLUS_CLIENT_RESOLVE_ERR && theResponseCode == RESULT_OK)
		{
			XLog.d("connect again");
			mPlusClient.connect();
		}
		else
		{
			// Any cancelled result, whatever its request code, closes the activity.
			if (theResponseCode == RESULT_CANCELED)
			{
				finish();
			}
			else
			{
				XLog.w("unexpected activity result! " + theRequestCode + ":" + theResponseCode);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putBoolean(SAVED_STATE_CONNECT_ON_START, mConnectOnStart);
		outState.putString(SAVED_STATE_G_ACC_ID, mGPlusAccountId);
		outState.putString(SAVED_STATE_G_ACC_NAME, mGPlusAccountName);
		outState.putString(SAVED_STATE_GET_SERVER_AUTH_TOKEN_OP_ID, mGetAuthTokenOpId);
	}

	/**
	 * --- Callbacks for GooglePlayServicesClient:OnConnectionFailedListener interface ---
	 */
	private GooglePlayServicesClient.OnConnectionFailedListener mPlusClientOnConnectionFailed = new GooglePlayServicesClient.OnConnectionFailedListener()
	{
		@Override
		public void onConnectionFailed(ConnectionResult theResult)
		{
			XLog.w("statusCode (look in ConnectionResult class):" + theResult.getErrorCode());

			// Hidden before any resolution UI appears over it.
			hideConnectingDialog();
			// Without a resolution the failure is only logged, and the activity stays open with no
			// dialog.
			if (theResult.hasResolution())
			{
				try
				{
					XLog.d("start resolution");
					theResult.startResolutionForResult(GooglePlusAuthActivity.this,
							REQUEST_CODE_PLUS_CLIENT_RESOLVE_ERR);
				}
				catch (IntentSender.SendIntentException e)
				{
					XLog.d("connect in catch");
					// If the resolution intent cannot be sent, the client simply tries to connect
					// again.
					mPlusClient.connect();
				}
			}
		}
	};

	/**
	 * Once connected, reads the account info and requests a server auth token for it
	 */
	private GooglePlusClientConnectionCallbacks mPlusClientConnectionCallbacks = new GooglePlusClientConnectionCallbacks();

	private class GooglePlusClientConnectionCallbacks implements
	GooglePlayServicesClient.ConnectionCallbacks
	{
		@Override
		public void onConnected(Bundle theConnectionHint)
		{
			XLog.d();

			hideConnectingDialog();

			// Kept in fields so they survive recreation and can be passed to the helper's
			// onActivityResultDelegate.
			mGPlusAccountName = mPlusClient.getAccountName();
			mGPlusAccountId = mPlusClient.getCurrentPerson().getId();

			XLog.d("ID:" + mGPlusAccountId + " name:" + mGPlusAccountName);
			// The returned op id marks the token request as started; from here on,
			// onActivityResult delegates to the helper.
			mGetAuthTokenOpId = GPlusServerAuthTokenHelper.getGPlusAuthTokenAndSendToGalvezo(GooglePlusAuthActivity.this,
					mGPlusAccountName, mGPlusAccountId);
		}

		@Override
		public void onDisconnected()
		{
			XLog.d("disconnected from G+");
		}
	}

	public void onEventMainThread(GPlusServerAuthTokenHelper.AuthTokenToGalvezoResultEvent theAuthTokenToGalvezoResultEvent)
	{
		XLog.d();

		// A null op id means this instance never started a request; the event is logged and the
		// activity stays open.
		if (mGetAuthTokenOpId == null)
		{
			XLog.e("this should not equal null here");
		}
		else
		{
			if (theAuthTokenToGalvezoResultEvent.opId.equals(mGetAuthTokenOpId) == false)
			{
				XLog.w("event a result of a another auth request - ignore:" + mGetAuthTokenOpId + ":"
						+ theAuthTokenToGalvezoResultEvent.opId);
				return;
			}
			// A failure without a display message closes silently; success and failure both finish
			// the activity.
			if (theAuthTokenToGalvezoResultEvent.success == false
					&& theAuthTokenToGalvezoResultEvent.mErrorMsgForDisplay != null)
			{
				Toast.makeText(this, theAuthTokenToGalvezoResultEvent.mErrorMsgForDisplay, Toast.LENGTH_LONG).show();
			}
			finish();
		}
	}

	private void setupActionBar()
	{
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean consumed = false;

		switch (item.getItemId())
		{
		case android.R.id.home:
			finish();
			consumed = true;
			break;
		}

		if (!consumed)
		{
			consumed = super.onOptionsItemSelected(item);
		}

		return consumed;
	}

	private void showConnectingDialog()
	{
		// Dismisses any dialog already under this tag so that two are not stacked.
		hideConnectingDialog();

		FragmentManager fm = getSupportFragmentManager();
		DialogProgressFragment dialog = DialogProgressFragment.newInstance(null, "Signing in...");
		dialog.show(fm, FRAGMENT_TAG_CONNECTING_DIALOG);
	}

	/**
	 * Hide the login dialog spinner if it's displayed
	 */
	private void hideConnectingDialog()
	{
		// Looked up by tag rather than held as a reference, so a dialog restored by the fragment
		// manager after recreation is found too.
		DialogFragment frag = (DialogFragment) getSupportFragmentManager()
				.findFragmentByTag(FRAGMENT_TAG_CONNECTING_DIALOG);
		if (frag != null)
		{
			frag.dismiss();
		}
	}

	/**
	 * --- Google Play Services Handling Methods ---
	 */

	public void checkGooglePlayServicesAvailable()
	{
		XLog.d();

		int gPlayServicesStatusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

		if (gPlayServicesStatusCode == ConnectionResult.SUCCESS)
		{
			// We are good.
			initPlusClient();
		}
		else
		{
			XLog.d("error");
			// No client is built; the dialog offers the user the fix for this status, and is null
			// for a status with none.
			Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(gPlayServicesStatusCode, this, REQUEST_CODE_G_PLAY_SERVICES_AVAILABLE);
			if (errorDialog != null)
			{
				errorDialog.show();
			}
		}
	}

	/**
	 * Initilize the Google+ client when Google Play Services is available
	 */
	private void initPlusClient()
	{
		// The callback objects passed to the builder are the same ones onDestroy unregisters.
		XLog.d();
		// Scope for basic login.
		mPlusClient = new PlusClient.Builder(this, mPlusClientConnectionCallbacks, mPlusClientOnConnectionFailed).setScopes(Scopes.PLUS_LOGIN)
		.build();
	}
}
