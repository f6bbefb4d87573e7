/*
 * Works out the account's sign-in state from shared preferences and the social-login helpers, and
 * performs logout. Stored AUTH_ID and AUTH_TOKEN mean some account exists; a stub is such an
 * account with no social link and no registered-account flag, and a full account is one with auth
 * params that is not a stub. logoutAll checks the network, revokes Google Plus, and then asks the
 * server for a fresh account. Only on success does it wipe credentials, stored preferences and
 * in-memory state and save the new auth params.
 */
package com.galvezo.shared.remote;

import com.galvezo.legacy.library.application.ApplicationBase;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.util.CommunicationUtility;
import com.galvezo.legacy.library.util.SharedPreferencesUtil;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.model.GalvezoFriends;
import com.galvezo.shared.model.LiveUnreadHuddleTracker;
import com.galvezo.shared.model.Model;
import com.galvezo.shared.remote.facebook.FbConnectHelper;
import com.galvezo.shared.remote.gcm.GcmHelper;
import com.galvezo.shared.remote.gplus.GPlusHelper;
import com.galvezo.shared.remote.twitter.TwitterConnectHelper;
import com.galvezo.shared.remote.webapi.galvezo.requests.AuthApplicationCall;
import com.galvezo.shared.util.XLog;

import de.greenrobot.event.EventBus;

public class AccountHelper {

    //
    // is connected?
    //

    public static boolean isConnectedViaAnySocial(){
        // True when at least one of the Facebook, Twitter or Google Plus links is present.
        return FbConnectHelper.hasUserAssociatedFbAccount() ||
                TwitterConnectHelper.hasUserAssociatedTwitterAccount() ||
                GPlusHelper.hasUserAssociatedGPlusAccountWithGalvezo();
    }

    public static boolean isConnectedViaRegisteredGalvezo(){
        return SharedPreferencesUtil.getPreferences().getBoolean("PREF_REG_GALVEZO_ACCOUNT_LOGGED_IN", false);
    }

    public static boolean isConnectedWithFullAccount(){
        // Works out to hasAuthParams() && (a social link || the registered flag), because
        // isConnectedViaStub() negates both.
        return hasAuthParams() && !isConnectedViaStub();
    }

    /**
     * doesn't create new local stub acct thats just a default  "local" offline mode (the local device serves as a user)
     */
    public static boolean isConnectedViaStub(){
        // All three must hold: auth params are saved, no social link exists and the registered
        // flag is false or missing.
        return hasAuthParams() && !isConnectedViaAnySocial() && !isConnectedViaRegisteredGalvezo();
    }





    //
    // authentication
    //

    public static boolean hasAuthParams(){
        // Uses contains(), so a key saved with any value counts as present; both keys are needed.
        boolean hasToken = SharedPreferencesUtil.getPreferences().contains("AUTH_TOKEN");
        boolean hasId = SharedPreferencesUtil.getPreferences().contains("AUTH_ID");
        return hasToken && hasId;
    }

    public static String getAuthToken(){
        return SharedPreferencesUtil.getPreferences().getString("AUTH_TOKEN", null);
    }

    public static String getAuthId(){
        return SharedPreferencesUtil.getPreferences().getString("AUTH_ID", null);
    }

    /**
     * Overwrites any previous pair, so after this hasAuthParams() is true.
     */
    public static void saveNewAuthParams(String id, String token){
        SharedPreferencesUtil.savePreferences("AUTH_ID", id);
        SharedPreferencesUtil.savePreferences("AUTH_TOKEN", token);
    }

    public static void setConnectedWithRegisteredGalvezo(boolean connected){
        SharedPreferencesUtil.savePreferences("PREF_REG_GALVEZO_ACCOUNT_LOGGED_IN", connected);
    }





    public static void saveHasLikes(boolean hasLikes){
        SharedPreferencesUtil.savePreferences(ApplicationBase.getAppContext(), "HasLikes", hasLikes);
    }


    //
    // logout
    //

    public void logoutAll(final LogoutCallback callback){
        // When offline, fails at once without touching any stored or in-memory data.
        if(!CommunicationUtility.isOnline(ApplicationBase.getAppContext())){
            callback.failed(ApplicationBase.getAppContext().getString(R.string.no_network_toast_msg));
            return;
        }

        // The stub account is requested only after Google Plus details are cleared or were absent;
        // on a revoke error the callback fails and nothing else is changed.
        new GPlusHelper().logoutGooglePlus(new GPlusHelper.RevokeGPlusAccessCallback() {
            @Override
            public void gPlusDetailsClearedOrDidntExist() {
                XLog.d();
                createNewStubAccountAndWipeExistingData(callback);
            }

            @Override
            public void errorGplusDetailsNotCleared(String errorMsg) {
                callback.failed(errorMsg);
            }
        });


    }

    private void createNewStubAccountAndWipeExistingData(final LogoutCallback callback){
        AuthApplicationCall.doAsyncGet(new WebApiResponseTaskListener<AuthApplicationCall.Result>() {
            @Override
            public void onLoadComplete(Integer taskId, AuthApplicationCall.Result response) {
                // A null debugErrorString is treated as success; any other value takes the failure
                // branch below.
                if(response.debugErrorString == null){

                    // After the social creds and the registered flag are removed and new auth
                    // params are saved, isConnectedViaStub() turns true, so the device continues
                    // as a fresh stub account.
                    GPlusHelper.removeGPlusCreds();
                    FbConnectHelper.removeFbCreds();
                    TwitterConnectHelper.removeTwitterCreds();

                    SharedPreferencesUtil.remove("PREF_REG_GALVEZO_ACCOUNT_LOGGED_IN"); //just in case was real Galvezo acct before

                    saveNewAuthParams(response.userId, response.token);
                    SharedPreferencesUtil.remove("HasLikes");

                    GcmHelper.clearSavedRegIdsOnLogout();
                    GalvezoFriends.deleteStoredFriends();

                    // In-memory state held by the Model and the unread tracker is cleared too, so
                    // screens do not show data from the previous account.
                    Model.getInstance().getLiveCheckInUserState().checkOutOfAll();
                    LiveUnreadHuddleTracker.getInstance().clearAllUnread();

                    //send out eventbus message
                    EventBus.getDefault().post(new FbConnectHelper.EventFacebookDisconnected());

                    callback.success();
                } else {
                    // On a server error, stored creds and auth params are left as they were and
                    // only the callback learns of the failure.
                    callback.failed(ApplicationBase.getAppContext().getString(R.string.logout_error_toast_msg));
                }
            }
        });
    }



    //
    // inner classes
    //

    public interface LogoutCallback{
        public void failed(String errorMsg);
        public void success();
    }
}
