/*
 * Exchanges a Google+ auth code and user id for the app's own user id and token through
 * /auth/gplus, then applies side effects: the auth pair and a likes flag go to AccountHelper, the
 * Google+ id goes to GPlusHelper, and a GCM registration check runs. doGet returns null on an
 * empty reply or on any failure. doAsyncGet runs doGet in a WebApiResponseTask for a listener.
 */
package com.galvezo.shared.remote.webapi.galvezo.requests;

import android.os.Handler;

import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.webapi.WebApiClient;
import com.galvezo.legacy.library.webapi.WebApiResponseTask;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.remote.AccountHelper;
import com.galvezo.shared.remote.gcm.GcmHelper;
import com.galvezo.shared.remote.gplus.GPlusHelper;
import com.galvezo.shared.util.XLog;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class AuthGooglePlusCall {

    public static class AuthGPlusResult {
        @SerializedName("id")
        public String id;
        @SerializedName("token")
        public String token;
        @SerializedName("likes")
        public int likes;
    }


    public static AuthGPlusResult doGet(String gPlusAuthToken, String gPlusId) {
        StringBuilder url = new StringBuilder();
        url.append(AppController.getInstance().getApiUrl());
        url.append("/auth/gplus");
        url.append(WebApiClient.getURLSuffix());
        url.append(WebApiClient.getAuthParams());
        url.append("&return-friends=true");
        url.append("&auth-gplus-code=" + gPlusAuthToken);
        url.append("&auth-gplus-id=" + gPlusId);

        AuthGPlusResult result = null;
        try {
            String responseStr = WebApiClient.getRequest(url.toString(), null);
            XLog.d(responseStr);
            if (responseStr != null && responseStr.length() > 0) {
                JSONObject jsonObject = new JSONObject(responseStr);
                // getJSONObject, getString and getInt throw if response or any of its three keys
                // is missing, so such a reply ends in the catch and returns null before anything
                // is saved.
                JSONObject responseJson = jsonObject.getJSONObject("response");
                result = new AuthGPlusResult();
                result.id = responseJson.getString("id");
                result.token = responseJson.getString("token");
                result.likes = responseJson.getInt("likes");

                AccountHelper.saveNewAuthParams(result.id, result.token);
                // Only a likes value of exactly 1 saves true; 0, 2 or any other number saves
                // false.
                AccountHelper.saveHasLikes(result.likes == 1 ? true : false);

                // Runs only after all three fields parsed and the auth pair was saved, so Google+
                // details are stored only for a successful reply.
                GPlusHelper.saveGPlusDetailsAfterGalvezoAuth(gPlusId);

                GcmHelper.regForGcmIfNeeded();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The result is discarded even if a later step threw after the auth pair was already
            // saved.
            result = null;
        }

        return result;
    }

    /**
     * The listener receives null when the login failed.
     */
    public static final void doAsyncGet( final String gPlusAuthToken, final String authGplusId, WebApiResponseTaskListener<AuthGPlusResult> listener) {
        final Handler handler = new Handler();
        WebApiResponseTask<AuthGPlusResult> task = new WebApiResponseTask<AuthGPlusResult>() {
            @Override
            public AuthGPlusResult getResponse() {
                return doGet(gPlusAuthToken, authGplusId);
            }
        };
        task.registerListener(listener);
        task.execute();
    }

}
