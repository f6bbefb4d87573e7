package com.galvezo.shared.remote.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.galvezo.legacy.library.application.ApplicationBase;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.util.SharedPreferencesUtil;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.remote.AccountHelper;
import com.galvezo.shared.remote.webapi.galvezo.requests.GcmRegCall;
import com.galvezo.shared.util.XLog;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Tracks two preference entries: the registration ID last obtained from GCM, and the ID the
 * Galvezo server last confirmed for the logged-in user. Registration counts as complete only when
 * the two are equal.
 */
public class GcmHelper {
	//DONT CHANGE THE KEYS/VALUES BELOW as they are saved in users prefs
	private static final String PRE_GCM_REG_ID_SENT_TO_GALVEZO_KEY = "PREF_GCM_REG_ID_SENT_TO_GALVEZO";
	/**
	 * Stored alongside an "appVersion" int, and getGcmRegId checks both, so renaming either key
	 * makes every stored ID read as absent.
	 */
	private static final String PREF_GCM_REG_ID_KEY = "registration_id";



	public static boolean hasGcmRegId() {
		return getGcmRegId() != null;
	}

	/**
	 * Gets the current registration ID for application on GCM service, if there is one.
	 *
	 * @return registration ID, or null if none is stored or the app version has changed since it was stored.
	 */
	public static String getGcmRegId() {
		final SharedPreferences prefs = SharedPreferencesUtil.getPreferences();
		String registrationId = prefs.getString(PREF_GCM_REG_ID_KEY, "");
		if (registrationId.isEmpty()) {
			XLog.i("Registration not found.");
			return null;
		}
		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
		int currentVersion = RegHelper.getAppVersion(ApplicationBase.getAppContext());
		if (registeredVersion != currentVersion) {
			XLog.i("App version changed.");
			return null;
		}
		return registrationId;
	}

	/**
	 * Returns null when the server has never confirmed an ID for this user, or after logout clears
	 * it.
	 */
	public static String getGcmIdRegWithGalvezoForCurrentUser() {
		return SharedPreferencesUtil.getPreferences().getString(
				PRE_GCM_REG_ID_SENT_TO_GALVEZO_KEY, null);
	}

	/**
	 * Returns true if, for the currently logged in user, their current gcm reg id has been registered with the Galvezo server
	 * @return
	 */
	public static boolean hasRegisteredCurrentGcmRegIdWithGalvezo() {
		String gcmRegId = getGcmRegId();
		String gcmIdRegWithGalvezoForCurrentUser = getGcmIdRegWithGalvezoForCurrentUser();
		// A new app version makes getGcmRegId return null, so this is false until the fresh ID is
		// confirmed by the server again.
		return gcmRegId != null && gcmIdRegWithGalvezoForCurrentUser != null && gcmRegId.equals(gcmIdRegWithGalvezoForCurrentUser);
	}

	/**
	 * Clears any GCM ID stored for the current user. Call on logout
	 */
	public static void clearSavedRegIdsOnLogout() {
		// Both keys are removed so the next user does not inherit the previous user's
		// confirmation. The "appVersion" entry is left in place, which is harmless because the ID
		// it belongs to is gone.
		SharedPreferencesUtil.remove(PREF_GCM_REG_ID_KEY);
		SharedPreferencesUtil.remove(PRE_GCM_REG_ID_SENT_TO_GALVEZO_KEY);

	}

	/**
	 * Instance state (mGcm) lives here so the background task can reuse the GoogleCloudMessaging
	 * instance created in attemptRegisterForGcm.
	 */
	private static class RegHelper {
		public void attemptRegisterForGcm() {
			mGcm = GoogleCloudMessaging.getInstance(ApplicationBase.getAppContext());
			String regid = getGcmRegId();
			// getGcmRegId never returns an empty string, so null is the only case reached in
			// practice.
			if (regid == null || regid.isEmpty()) {
				attemptRegisterWithGoogleInBg();
			} else {
				XLog.d("using reg id:" + regid);
				// Even with a valid ID stored, the server may not have it for the current user,
				// for example after logging in again.
				sendGcmRegToGalvezoIfNeeded();
			}

		}

		private static int getAppVersion(Context context) {
			try {
				PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				return packageInfo.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				// should never happen
				throw new RuntimeException("Could not get package name: " + e);
			}
		}

		private GoogleCloudMessaging mGcm;

		/**
		 * The register call blocks on the network, so it runs off the main thread. The server
		 * upload then starts from onPostExecute on the main thread, and only if registration
		 * succeeded.
		 */
		private void attemptRegisterWithGoogleInBg() {
			new AsyncTask<Void, Void, Boolean>() {
				@Override
				protected Boolean doInBackground(Void... params) {
					boolean success;
					try {
						if (mGcm == null) {
							mGcm = GoogleCloudMessaging.getInstance(ApplicationBase.getAppContext());
						}
						String regid = mGcm.register(AppController.getInstance().getGoogleApiProjectId());
						XLog.i("Device registered, registration ID=" + regid);

						// Persist the regID - no need to register again. Note that we dont register on every app run
						storeRegistrationId(ApplicationBase.getAppContext(), regid);
						success = true;
					} catch (IOException ex) {
						ex.printStackTrace();
						XLog.e("Error :" + ex.getMessage());
						// On an IOException nothing is stored, so the next call to
						// regForGcmIfNeeded tries again from scratch.
						success = false;
					}
					return success;
				}

				@Override
				protected void onPostExecute(Boolean success) {
					if (success) {
						sendGcmRegToGalvezoIfNeeded();
					}
				}
			}.execute(null, null, null);
		}

		/**
		 * Stores the registration ID and the app versionCode in the application's
		 * {@code SharedPreferences}.
		 *
		 * @param context
		 *            application's context.
		 * @param regId
		 *            registration ID
		 */
		private void storeRegistrationId(Context context, String regId) {
			final SharedPreferences prefs = SharedPreferencesUtil.getPreferences();
			int appVersion = getAppVersion(context);
			XLog.i("Saving regId on app version " + appVersion);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(PREF_GCM_REG_ID_KEY, regId);
			editor.putInt("appVersion", appVersion);
			// commit() is synchronous; the write is finished before onPostExecute reads the ID
			// back.
			editor.commit();
		}
	}

	/**
	 * Reads the key directly instead of calling getGcmRegId, so no version check is made here.
	 * Stub accounts are skipped, and the confirmation is saved only when the server reports
	 * registered.
	 */
	private static void sendGcmRegToGalvezoIfNeeded() {

		if (!AccountHelper.isConnectedWithFullAccount()) {
			XLog.d("stub account - dont send");
		} else {
			final String gcmRegId = SharedPreferencesUtil.getPreferences().getString(PREF_GCM_REG_ID_KEY, null);
			if (gcmRegId == null) {
				XLog.w("no gcm reg id exists - last attempt to get from google mustve failed - will try again next splash - cant send to galvezo");
			} else {
				GcmRegCall.doAsyncGet(gcmRegId, new WebApiResponseTaskListener<GcmRegCall.Response>() {
					@Override
					public void onLoadComplete(Integer taskId, GcmRegCall.Response response) {
						if (response == null) {
							XLog.w("no response - some error has occurred");
						} else {
							if (response.registered) {
								XLog.d("success! have passed GCM reg id up to galvezo");
								// Stores the exact ID that was sent, so a later change of ID makes
								// hasRegisteredCurrentGcmRegIdWithGalvezo false again.
								SharedPreferencesUtil.savePreferences(PRE_GCM_REG_ID_SENT_TO_GALVEZO_KEY, gcmRegId);
							} else {
								XLog.w("has a response but not reg - why?");
							}
						}
					}
				});
			}
		}
	}


	public static final void regForGcmIfNeeded() {
		new RegHelper().attemptRegisterForGcm();
	}


}
