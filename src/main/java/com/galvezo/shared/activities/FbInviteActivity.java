/*
 * Shows the chosen friends and an editable message, then posts that message to the user's Facebook
 * feed, visible only to those friends. The send menu item calls attemptPublish, which first finds
 * an open session, reopening one from the cache if needed. If publish permission is missing, it
 * sets mIsPendingPublish, attaches mPublishPermissionCallback and requests the permission. When
 * the token update arrives, the callback runs tokenUpdated, which re-enters attemptPublish. The
 * pending flag survives recreation through saved state, and each lifecycle call is forwarded to
 * the Facebook UiLifecycleHelper.
 */
package com.galvezo.shared.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.shared.fragments.DialogProgressFragment;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.GalvezoFriend;
import com.galvezo.shared.util.XLog;

import java.util.ArrayList;
import java.util.List;

public class FbInviteActivity extends ActionBarActivity
{

	/**
	 * Extras keys read in onCreate; the static getIntent fills all three, so launching through it
	 * keeps getExtras non-null.
	 */
	public static final String INTENT_KEY_FRIENDS_TO_INVITE = "INTENT_KEY_FRIENDS_TO_INVITE";
	public static final String INTENT_KEY_TITLE = "INTENT_KEY_TITLE";
	public static final String INTENT_KEY_ITEM_ID = "INTENT_KEY_ITEM_ID";

	private static final String FRAGMENT_TAG_INVITING_DIALOG = "FRAGMENT_TAG_INVITING_DIALOG";

	private static final String SAVED_STATE_FB_PENDING_PUBLISH = "SAVED_STATE_FB_PENDING_PUBLISH";

	/**
	 * Request code for the permission dialog; its result comes back through onActivityResult,
	 * which hands it to the lifecycle helper.
	 */
	private static final int RESULT_REAUTH_ACTIVITY_CODE = 190;

	private List<GalvezoFriend> mFriendsToInvite;

	private String mItemId;

	private String mTitle;

	private UiLifecycleHelper mFbLifecycleHelper;

	private TextView mInfoText;

	private TextView mMsgText;

	/**
	 * Only the first entry is checked and requested by attemptPublish.
	 */
	private final String[] PUBLISH_PERMISSIONS =
	{
	"publish_stream" };

	/**
	 * Set while a publish-permission request is outstanding and cleared at the start of each
	 * attemptPublish, so one grant leads to at most one post.
	 */
	private boolean mIsPendingPublish;

	/**
	 * On the session while a publish-permission request is outstanding, added again by a recreated
	 * activity, and removed when the activity is destroyed.
	 */
	private final Session.StatusCallback mPublishPermissionCallback = new Session.StatusCallback()
	{
		@Override
		public void call(Session session, SessionState stat, Exception exception)
		{
			XLog.d(stat.name());
			// Only OPENED_TOKEN_UPDATED, the state an open session reports when its token changes
			// as after new permissions, triggers the retry; every other state is logged and
			// ignored.
			if (session != null && session.isOpened())
			{
				if (stat.equals(SessionState.OPENED_TOKEN_UPDATED))
				{
					tokenUpdated();
				}
			}
		}

	};

	/**
	 * The friend list goes in as a Serializable extra and is read back with an unchecked cast in
	 * onCreate.
	 */
	public static Intent getIntent(Context c, ArrayList<GalvezoFriend> friendsToInvite, String title, String itemId)
	{
		Intent result = new Intent(c, FbInviteActivity.class);
		result.putExtra(INTENT_KEY_FRIENDS_TO_INVITE, friendsToInvite);
		result.putExtra(INTENT_KEY_TITLE, title);
		result.putExtra(INTENT_KEY_ITEM_ID, itemId);
		return result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fb_invite);

		if (savedInstanceState != null)
		{
			mIsPendingPublish = savedInstanceState.getBoolean(SAVED_STATE_FB_PENDING_PUBLISH, false);
		}

		// Passes no callback of its own, so publish-related state changes reach this activity only
		// through mPublishPermissionCallback.
		mFbLifecycleHelper = new UiLifecycleHelper(this, null);
		mFbLifecycleHelper.onCreate(savedInstanceState);
		// The callback added before recreation belonged to the destroyed instance and was removed
		// in onDestroy, so a request still pending must be re-hooked to this instance.
		if (mIsPendingPublish && Session.getActiveSession() != null)
		{
			Session.getActiveSession().addCallback(mPublishPermissionCallback);
		}

		mFriendsToInvite = (List<GalvezoFriend>) getIntent().getExtras().getSerializable(INTENT_KEY_FRIENDS_TO_INVITE);
		mTitle = getIntent().getExtras().getString(INTENT_KEY_TITLE);
		mItemId = getIntent().getExtras().getString(INTENT_KEY_ITEM_ID);

		setupActionBar();

		mInfoText = (TextView) findViewById(R.id.fb_invite_user_list_info);
		mMsgText = (TextView) findViewById(R.id.fb_invite_edit_msg);

		setInfoMsg();
		setMsgText();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		mFbLifecycleHelper.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		mFbLifecycleHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		mFbLifecycleHelper.onSaveInstanceState(outState);
		outState.putBoolean(SAVED_STATE_FB_PENDING_PUBLISH, mIsPendingPublish);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		mFbLifecycleHelper.onPause();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		mFbLifecycleHelper.onStop();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		mFbLifecycleHelper.onDestroy();
		// Detaches the callback so the session no longer calls into a destroyed activity.
		if (Session.getActiveSession() != null)
		{
			Session.getActiveSession().removeCallback(mPublishPermissionCallback);
		}
	}

	private void setInfoMsg()
	{
		String userNames = getUserNames();
		mInfoText.setText(getString(R.string.facebook_invite_info_msg, userNames));
	}

	/**
	 * Joins names with commas and " and " before the last: three friends A, B, C give "A, B and
	 * C", two give "A and B", one gives "A", and an empty list gives "".
	 */
	private String getUserNames()
	{
		StringBuilder result = new StringBuilder();

		for (int i = 0; i < mFriendsToInvite.size(); i++)
		{
			if (i > 0)
			{
				if (i < mFriendsToInvite.size() - 1)
				{
					result.append(", ");
				}
				else
				{
					result.append(" and ");
				}
			}

			result.append(mFriendsToInvite.get(i).name);
		}

		return result.toString();
	}

	private void setMsgText()
	{
		mMsgText.setText(getString(R.string.facebook_invite_msg, mTitle));
	}

	private void setupActionBar()
	{
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
	}

	private void attemptPublish()
	{
		mIsPendingPublish = false;
		Session session = Session.getActiveSession();

		if (session == null || !session.isOpened())
		{
			XLog.w("session is null or unopened : attempt to open from cache");
			// Falls back to a cached token when no open session is active; this may still return
			// null or an unopened session, handled below.
			session = Session.openActiveSessionFromCache(this);
		}

		if (session != null && session.isOpened())
		{
			List<String> permissions = session.getPermissions();
			if (!permissions.contains(PUBLISH_PERMISSIONS[0]))
			{
				// The flag and callback are set before the request so the token update, which may
				// arrive right after, finds them in place.
				mIsPendingPublish = true;
				session.addCallback(mPublishPermissionCallback);
				requestPublishPermissions(session);
			}
			else
			{
				showInvitingDialog("Inviting " + getUserNames(), "Please wait");
				// Posts the current text of the message view, so edits made by the user are what
				// gets sent.
				postInvite(session, mMsgText.getText().toString(), mItemId, mFriendsToInvite);
			}

		}
		else
		{
			XLog.e("session could not be obtained from cache - how is this possible as this section is FB gated?");

			Toast.makeText(FbInviteActivity.this, "ERROR: No facebook session!", Toast.LENGTH_SHORT).show();

		}

	}

	private void postInvite(Session session, String msg, String eventId, List<GalvezoFriend> friends)
	{
		// Builds a comma-separated id list, e.g. ids 11 and 22 give "11,22", which goes into a
		// CUSTOM privacy allow list so only those friends see the post.
		StringBuilder friendsFbIds = new StringBuilder();
		for (int i = 0; i < friends.size(); i++)
		{
			if (i > 0)
			{
				friendsFbIds.append(',');
			}
			friendsFbIds.append(friends.get(i).facebookid);
		}

		Bundle bundle = new Bundle();
		bundle.putString("message", msg);
		// The item id is appended to the link so the post points at that item.
		bundle.putString("link", "http://www.sportsclub.example/for/iPhone/" + eventId);
		bundle.putString("privacy", "{'value':'CUSTOM', 'allow' : '" + friendsFbIds.toString() + "'}");

		Request postRequest = new Request(session, "/feed", bundle, HttpMethod.POST, new Request.Callback()
		{

			@Override
			public void onCompleted(Response response)
			{
				// The dialog is dismissed only while the activity is still live; success or error,
				// the activity finishes, showing the error text first on failure.
				if (!isFinishing())
				{
					hideInvitingDialog();
				}
				if (response.getError() != null)
				{
					XLog.w(response.getError().getErrorMessage());
					XLog.d();
					Toast.makeText(FbInviteActivity.this, response.getError().getErrorMessage(), Toast.LENGTH_LONG).show();
					finish();
				}
				else
				{
					XLog.d();
					finish();
				}
			}
		});
		postRequest.executeAsync();
	}

	private void requestPublishPermissions(Session session)
	{
		if (session != null)
		{
			// Request publish_stream permissions
			Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(this, PUBLISH_PERMISSIONS)
					.setRequestCode(RESULT_REAUTH_ACTIVITY_CODE);
			// Opens the permission dialog; its result reaches the session through onActivityResult
			// and the lifecycle helper, which then fires the session callbacks.
			session.requestNewPublishPermissions(newPermissionsRequest);
		}
	}

	private void tokenUpdated()
	{
		// Token updates not tied to a pending publish are ignored.
		if (mIsPendingPublish)
		{
			attemptPublish();
		}
	}

	// ///ACTION BAR///

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.fb_invite, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = true;
		int itemId = item.getItemId();
		// Up navigation just finishes; the send item starts the publish flow, and anything else is
		// left to the superclass.
		if (itemId == android.R.id.home)
		{
			finish();
		}
		else if (itemId == R.id.fb_invite_send)
		{
			attemptPublish();
		}
		else
		{
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	// ///PROGRESS DIALOG///

	private void showInvitingDialog(String title, String msg)
	{
		FragmentManager fm = getSupportFragmentManager();
		DialogProgressFragment.newInstance(title, msg).show(fm, FRAGMENT_TAG_INVITING_DIALOG);
	}

	private void hideInvitingDialog()
	{
		// Looked up by the same tag showInvitingDialog used; finds nothing if the dialog was never
		// shown or is already gone.
		DialogFragment progressDialogFragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_INVITING_DIALOG);
		if (progressDialogFragment != null)
		{
			progressDialogFragment.dismiss();
		}
	}
}
