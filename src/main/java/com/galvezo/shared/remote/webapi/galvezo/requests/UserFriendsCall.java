/*
 * Downloads the user's friends list from the authenticated friends endpoint and keeps the
 * "response" array as a raw JSON string. doGet stores that string in the Model and returns it, or
 * returns null for an empty body or any failure. doAsyncGet runs doGet on a WebApiResponseTask and
 * delivers the string to the listener.
 */
package com.galvezo.shared.remote.webapi.galvezo.requests;

import com.galvezo.legacy.library.application.ApplicationBase;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.webapi.WebApiClient;
import com.galvezo.legacy.library.webapi.WebApiResponseTask;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.model.Model;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserFriendsCall {


    public static String doGet() {
        String retVal;

        final StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(AppController.getInstance().getApiUrl())
                .append("/user/friends")
                .append(WebApiClient.getURLSuffix())
                .append(WebApiClient.getAuthParams(ApplicationBase.getAppContext()));


        try {
            // execute synchronously
            final String response = WebApiClient.getRequest(urlBuilder.toString(), null);
            if (response == null || response.length() <= 0) {
                retVal = null;
            } else {
                // getJSONArray throws if "response" is missing or is not an array; the catch then
                // returns null without persisting anything.
                JSONArray respObj = new JSONObject(response).getJSONArray("response");
                retVal = respObj.toString();
                // Only a successfully extracted array is persisted, so a failed call never reaches
                // the Model.
                persist(retVal);
            }

        } catch (final Exception e) {
            e.printStackTrace();
            retVal = null;
        }

        return retVal;
    }


    public static final void doAsyncGet(WebApiResponseTaskListener<String> listener) {

        WebApiResponseTask<String> wat = new WebApiResponseTask<String>() {
            @Override
            public String getResponse() {
                return doGet();
            }
        };

        wat.registerListener(listener);
        wat.execute();
    }


    /**
     * Stores the raw friends JSON in the model.
     */
    private static void persist(final String friendSetRawJson) {
        Model.getInstance().getGalvezoFriends().persistRawJson(friendSetRawJson);
    }

    public static class FriendsResponse {
        public String friends;
    }
}
