package com.galvezo.shared.remote.gplus;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.remote.webapi.galvezo.requests.AuthGooglePlusCall;
import com.galvezo.shared.util.XLog;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.UUID;

/**
 * Every result reaches the caller as a sticky AuthTokenToGalvezoResultEvent carrying the opId that
 * was returned when the request started.
 */
public class GPlusServerAuthTokenHelper {
	/**
	 * This does the work to get a server token and pass it to the Galvezo server.
	 */

	private static final int REQUEST_CODE_GET_SERVER_TOKEN_RECOVERABLE_ERR = 101;

	/**
	 * Call from an activity.
	 */
	public boolean onActivityResultDelegate(
			final Activity activity,
			final String opId,
			final String gPlusAccountName,
			final String gPlusAccountId,
			final int requestCode,
			final int resultCode,
			final Intent data) {
		XLog.d();
		final boolean handled;
		// The request code matches the one passed to startActivityForResult in
		// getAuthTokenBlocking. After the user resolves the problem, the token fetch is retried
		// under the same opId.
		if (requestCode == REQUEST_CODE_GET_SERVER_TOKEN_RECOVERABLE_ERR &&
				resultCode == Activity.RESULT_OK) {
			XLog.d("try and get auth again");
			GPlusServerAuthTokenHelper.getGPlusAuthTokenAndSendToGalvezo(activity, gPlusAccountName, gPlusAccountId, opId);
			handled = true;
		} else if(requestCode == REQUEST_CODE_GET_SERVER_TOKEN_RECOVERABLE_ERR &&
				resultCode == Activity.RESULT_CANCELED) {
			// A user cancel is reported as a failure with no display message.
			final String errorMsgForDisplay = null;
			EventBus.getDefault().postSticky(new AuthTokenToGalvezoResultEvent(opId, false, errorMsgForDisplay));
			handled = true;
		} else {
			handled = false;
		}
		return handled;
	}

	public static String getGPlusAuthTokenAndSendToGalvezo(final Activity activity, final String gPlusAccountName, final String gPlusAccountId) {
		// Generates a fresh opId so that listeners can match sticky results to this particular
		// request.
		final String opId = UUID.randomUUID().toString();
		return GPlusServerAuthTokenHelper.getGPlusAuthTokenAndSendToGalvezo(activity, gPlusAccountName, gPlusAccountId, opId);
	}
	private static String getGPlusAuthTokenAndSendToGalvezo(final Activity activity, final String gPlusAccountName, final String gPlusAccountId, final String opId) {

		new AsyncTask<Void, Void, GetAuthTokenResponse>() {
			@Override
			protected GetAuthTokenResponse doInBackground(Void... params) {
				return getAuthTokenBlocking(activity, gPlusAccountName, gPlusAccountId);
			}

			@Override
			protected void onPostExecute(GetAuthTokenResponse response) {


				XLog.d();
				// When both fields are null, a recovery activity has been started, and the event
				// is posted later through onActivityResultDelegate.
				if(response.errorMsg != null) {
					XLog.d();
					EventBus.getDefault().postSticky(new AuthTokenToGalvezoResultEvent(opId, false, response.errorMsg));
				} else if(response.token != null) {
					XLog.d();
					doGalvezoAuthCall(opId, activity, response.token, gPlusAccountId);
				}
			}
		}.execute();
		return opId;
	}

	private static GetAuthTokenResponse getAuthTokenBlocking(final Activity activity, final String gPlusAccountName, final String gPlusAccountId) {
		XLog.d();
		// The "server:client_id" scope asks for a code meant for the Galvezo backend rather than
		// an on-device access token.
		String scope = "oauth2:server:client_id:%s:api_scope:https://www.googleapis.com/auth/plus.login";
		scope = String.format(scope, AppController.getInstance().getGoogleApiServerClientId());

		Bundle appActivities = new Bundle();
		String gPlusToken = null;
		try {
			gPlusToken = GoogleAuthUtil.getToken(
					activity.getApplicationContext(),
					gPlusAccountName,
					scope,
					appActivities);
		} catch (GooglePlayServicesAvailabilityException playEx) {
			// GooglePlayServices.apk is either old, disabled, or not present.
			XLog.w(playEx.getMessage());
			return new GetAuthTokenResponse(null, "Google play services not available");
		} catch (UserRecoverableAuthException recoverableException) {
			// Unable to authenticate, such as when the user has not yet granted
			// the app access to the account, but the user can fix this.
			// Forward the user to an activity in Google Play services.
			XLog.w(recoverableException.getMessage());
			Intent recoveryIntent = recoverableException.getIntent();
			activity.startActivityForResult(recoveryIntent, REQUEST_CODE_GET_SERVER_TOKEN_RECOVERABLE_ERR);
			// Both fields are null, meaning the outcome is still pending on the recovery activity.
			return new GetAuthTokenResponse(null, null);
		} catch (GoogleAuthException authEx) {
			// Failure. The call is not expected to succeed if it is tried
			// again without your app's user taking some action, so do not
			// automatically retry the authentication attempt.
			String msg = "Unrecoverable authentication exception: " + authEx.getMessage();
			XLog.e(msg, authEx);
			authEx.printStackTrace();
			return new GetAuthTokenResponse(null, authEx.getMessage());
		} catch (IOException ioEx) {
			XLog.i("transient error encountered: " + ioEx.getMessage());
			ioEx.printStackTrace();
			return new GetAuthTokenResponse(null, ioEx.getMessage());
		}
		if (gPlusToken == null) {
			throw new RuntimeException("token should not equal null here");
		}
		XLog.d("token received");


		return new GetAuthTokenResponse(gPlusToken, null);
	}

	private static void doGalvezoAuthCall(final String opId, final Activity activity, final String authToken, String gPlusAccountId) {
		AuthGooglePlusCall.doAsyncGet(authToken,
				gPlusAccountId,
				new WebApiResponseTaskListener<AuthGooglePlusCall.AuthGPlusResult>() {
					@Override
					public void onLoadComplete(Integer taskId, AuthGooglePlusCall.AuthGPlusResult response) {
						final boolean success;
						final String errorMsgForDisplay;
						if(response == null) {
							success = false;
							errorMsgForDisplay = "Server error";
						} else {
							XLog.d("invalidating token");
							// The token is invalidated once the server has responded, so the next
							// request fetches a fresh one.
							GoogleAuthUtil.invalidateToken(activity.getApplicationContext(), authToken);

							success = true;
							errorMsgForDisplay = null;

						}
						EventBus.getDefault().postSticky(new AuthTokenToGalvezoResultEvent(opId, success, errorMsgForDisplay));
					}
				});
	}

	public static class  AuthTokenToGalvezoResultEvent {
		public final String opId;
		public final boolean success;
		public final String mErrorMsgForDisplay;
		public AuthTokenToGalvezoResultEvent(final String opId, final boolean success, final String errorMsgForDisplay) {
			this.opId = opId;
			this.success = success;
			this.mErrorMsgForDisplay = errorMsgForDisplay;
		}
	}

	/**
	 * Exactly one of these cases applies: a token, an error message, or both null while recovery
	 * is pending.
	 */
	private static class GetAuthTokenResponse {
		String token;
		String errorMsg;
		private GetAuthTokenResponse(String token, String errorMsg) {
			this.token = token;
			this.errorMsg = errorMsg;
		}
	}
}
