/*
 * Exchanges a Twitter id, token and secret for the app's own user id and token through
 * /auth/twitter. On success it saves the auth pair and a likes flag in AccountHelper, stores the
 * Twitter credentials through TwitterConnectHelper and runs a GCM registration check. doGet
 * returns null on an empty reply or any failure. doAsyncGet runs doGet in a WebApiResponseTask and
 * passes the outcome to a listener.
 */
package com.galvezo.shared.remote.webapi.galvezo.requests;

import android.os.Handler;

import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.webapi.WebApiClient;
import com.galvezo.legacy.library.webapi.WebApiResponseTask;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.remote.AccountHelper;
import com.galvezo.shared.remote.gcm.GcmHelper;
import com.galvezo.shared.remote.twitter.TwitterConnectHelper;
import com.galvezo.shared.util.XLog;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class AuthTwitterCall {

    public static class AssociateTwitter {
        @SerializedName("id")
        public String id;
        @SerializedName("token")
        public String token;
        @SerializedName("likes")
        public int likes;
    }


    public static AssociateTwitter doGet(String twitterId, String twitterToken, String twitterSecret) {
        StringBuilder url = new StringBuilder();
        url.append(AppController.getInstance().getApiUrl());
        url.append("/auth/twitter");
        url.append(WebApiClient.getURLSuffix());
        url.append("&return-friends=true");
        url.append("&auth-twitter-id=").append(twitterId);
        url.append("&auth-twitter-token=").append(twitterToken);
        url.append("&auth-twitter-token-secret=").append(twitterSecret);
        // Here the auth params are appended after the Twitter fields, whereas the Google+ call
        // appends them before its extra parameters.
        url.append(WebApiClient.getAuthParams());
        String groupID = AppController.getInstance().getGroupId() ;
        // The event group id is added only for one fixed group id, and only when the app id is one
        // of the two listed values; in every other case the query has no eventgroupid.
        if( (groupID !=null) && (groupID.equals("4d483d20ee59a7c1f5661c6a")) )
        {
            if( AppController.getInstance().getGalvezoAppId().equals("galvezo-android") ||
                AppController.getInstance().getGalvezoAppId().equals("astro-android") ) {
                url.append("&eventgroupid=").append(AppController.getInstance().getGroupId());
            }

        }

        AssociateTwitter result = null;
        try {
            String responseStr = WebApiClient.getRequest(url.toString(), null);
            XLog.d(responseStr);
            if (responseStr != null && responseStr.length() > 0) {
                JSONObject jsonObject = new JSONObject(responseStr);
                // A reply lacking response or any of its three keys throws here, ends in the catch
                // and returns null with nothing saved.
                JSONObject responseJson = jsonObject.getJSONObject("response");
                result = new AssociateTwitter();
                result.id = responseJson.getString("id");
                result.token = responseJson.getString("token");
                result.likes = responseJson.getInt("likes");

                AccountHelper.saveNewAuthParams(result.id, result.token);
                // Any likes count of 1 or more saves true; for example 0 saves false and 3 saves
                // true, whereas the Google+ call saves false for 3.
                AccountHelper.saveHasLikes(result.likes < 1 ? false : true);

                // The Twitter credentials are stored locally only after the server accepted them
                // and the auth pair was saved.
                TwitterConnectHelper.saveTwitterDetailsAfterGalvezoAuth(twitterId, twitterToken, twitterSecret);

                GcmHelper.regForGcmIfNeeded();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The result is discarded even if a later step threw after some of the saves above had
            // already run.
            result = null;
        }

        return result;
    }

    /**
     * The listener receives null when the login failed.
     */
    public static final void doAsyncGet( final String twitterId, final String twitterToken, final String twitterSecret, WebApiResponseTaskListener<AssociateTwitter> listener) {
        final Handler handler = new Handler();
        WebApiResponseTask<AssociateTwitter> task = new WebApiResponseTask<AssociateTwitter>() {
            @Override
            public AssociateTwitter getResponse() {
                return doGet(twitterId, twitterToken, twitterSecret);
            }
        };
        task.registerListener(listener);
        task.execute();
    }

}
