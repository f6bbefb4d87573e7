/*
 * Records in preferences whether a Google+ account was linked to Galvezo, and signs that account
 * out of Google Play services. logoutGooglePlus connects a PlusClient; once connected it clears
 * the default account and revokes access, and every outcome disconnects the client and reports
 * once through the caller's callback.
 */
package com.galvezo.shared.remote.gplus;

import android.os.Bundle;

import com.galvezo.legacy.library.application.ApplicationBase;
import com.galvezo.legacy.library.util.SharedPreferencesUtil;
import com.galvezo.shared.util.XLog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.PlusClient;

public class GPlusHelper {
	public static interface RevokeGPlusAccessCallback {
		void gPlusDetailsClearedOrDidntExist();
		void errorGplusDetailsNotCleared(String errorMsg);
	}
	/**
	 * Assigned before connect() is called, so the connection and revoke callbacks can use it.
	 */
	private PlusClient mPlusClient;

	/**
	 * Tests only that the key exists, so a stored value of any content counts as linked.
	 */
	public static boolean hasUserAssociatedGPlusAccountWithGalvezo() {
		return SharedPreferencesUtil.getPreferences().contains("PREF_GOOGLE_PLUS_ID");
	}

	public static void saveGPlusDetailsAfterGalvezoAuth(String gPlusId) {
		SharedPreferencesUtil.savePreferences("PREF_GOOGLE_PLUS_ID", gPlusId);
	}

	public static void removeGPlusCreds() {
		SharedPreferencesUtil.remove("PREF_GOOGLE_PLUS_ID");
	}

	public void logoutGooglePlus(final RevokeGPlusAccessCallback revokeGPlusAccessCallback) {
		XLog.d();
		mPlusClient = new PlusClient.Builder(ApplicationBase.getAppContext(),
				new GooglePlayServicesClient.ConnectionCallbacks() {
					@Override
					public void onConnected(Bundle bundle) {
						XLog.d();
				        mPlusClient.clearDefaultAccount();

				        mPlusClient.revokeAccessAndDisconnect(new PlusClient.OnAccessRevokedListener() {
							@Override
							public void onAccessRevoked(ConnectionResult status) {
								if(status.isSuccess()) {
									XLog.d("G+ logout success");
									mPlusClient.disconnect();
									revokeGPlusAccessCallback.gPlusDetailsClearedOrDidntExist();
								} else {
									// The message keeps the Play services error code so the caller
									// can show or log it.
									String errorMsg = ": g+ error(" + status.getErrorCode() + ")";
									XLog.w(errorMsg);
									mPlusClient.disconnect();
									revokeGPlusAccessCallback.errorGplusDetailsNotCleared(errorMsg);
								}
							}
				        });
					}

					@Override
					public void onDisconnected() {
						XLog.d();
					}
				}, new GooglePlayServicesClient.OnConnectionFailedListener() {
			@Override
			public void onConnectionFailed(ConnectionResult connectionResult) {
				XLog.d();
				// Only a network error is reported as a failure; any other connection failure is
				// taken as there being nothing to revoke, matching the callback's name.
				if(connectionResult.getErrorCode() == ConnectionResult.NETWORK_ERROR) {
					mPlusClient.disconnect();
					revokeGPlusAccessCallback.errorGplusDetailsNotCleared("No Network Connection (G+)");
				} else {
					mPlusClient.disconnect();
					revokeGPlusAccessCallback.gPlusDetailsClearedOrDidntExist();
				}
			}
		})
				.build();
		mPlusClient.connect();
	}
}
