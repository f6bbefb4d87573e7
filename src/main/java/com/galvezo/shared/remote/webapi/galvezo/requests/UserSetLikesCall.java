/*
 * Sends the user's like and unlike choices to the web API in one GET request and returns the
 * parsed result. doGet builds the URL from the base API address, the client suffix, one repeated
 * array parameter for each item to add or delete, an optional event group id and the auth
 * parameters. It then requests the URL, parses the JSON envelope into SetLikes and saves the
 * hasLikes flag to shared preferences before returning it. doAsyncGet hands doGet to a
 * WebApiResponseTask, and the registered listener receives its result.
 */
package com.galvezo.shared.remote.webapi.galvezo.requests;

import android.os.Handler;

import com.galvezo.legacy.library.application.ApplicationBase;
import com.galvezo.legacy.library.model.Response;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.util.SharedPreferencesUtil;
import com.galvezo.legacy.library.webapi.WebApiClient;
import com.galvezo.legacy.library.webapi.WebApiResponseTask;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class UserSetLikesCall {
    /**
     * Response payload. Each field maps a hyphenated JSON key through its SerializedName
     * annotation.
     */
    public class SetLikes {
        @SerializedName("has-likes") public boolean hasLikes;
        @SerializedName("likes-added") public int likesAdded;
        @SerializedName("likes-deleted") public int likesDeleted;
        @SerializedName("eventgroup-likes-added") public int eventGroupLikesAdded;
        @SerializedName("eventgroup-likes-deleted") public int eventGroupLikesDeleted;
    }

    /**
     * Any of the four arrays may be null and is then skipped. Returns null when the response is
     * empty or any exception is thrown.
     */
    public static SetLikes doGet(String[] likesAdd, String[] likesDelete,
                                 String[] eventGroupLikesAdd, String[] eventGroupLikesDelete) {
        StringBuilder url = new StringBuilder();
        url.append(AppController.getInstance().getApiUrl());
        url.append("/user/set-likes");
        url.append(WebApiClient.getURLSuffix());
        if (likesAdd != null) {
            for (String likesAdded : likesAdd) {
                // Every element repeats the same key, so {"a","b"} becomes "&add[]=a&add[]=b".
                url.append("&add[]=").append(likesAdded);
            }
        }
        if (likesDelete != null) {
            for (String likesDeleted : likesDelete) {
                url.append("&delete[]=").append(likesDeleted);
            }
        }
        if (eventGroupLikesAdd != null) {
            for (String likesAdded : eventGroupLikesAdd) {
                url.append("&add-eventgroups[]=").append(likesAdded);
            }
        }
        if (eventGroupLikesDelete != null) {
            for (String likesDeleted : eventGroupLikesDelete) {
                url.append("&delete-eventgroups[]=").append(likesDeleted);
            }
        }
        String groupId = AppController.getInstance().getGroupId();
        // This event group id is only sent by the galvezo and astro apps
        if (groupId != null
                && groupId.equals("4d483d20ee59a7c1f5661c6a")
                && !AppController.getInstance().getGalvezoAppId().equals("galvezo-android")
                && !AppController.getInstance().getGalvezoAppId().equals("astro-android")) {
            groupId = null;
        }
        if (groupId != null) {
            url.append("&eventgroupid=").append(groupId);
        }
        // Auth parameters are always the last part of the URL.
        url.append(WebApiClient.getAuthParams(ApplicationBase.getAppContext()));

        try {
            String responseStr = WebApiClient.getRequest(url.toString(), null);
            // A null or empty body skips parsing and falls through to return null.
            if (responseStr != null && responseStr.length() > 0) {
                final GsonBuilder builder = new GsonBuilder();
                final Gson gson = builder.create();
                Response<SetLikes> response;
                // TypeToken keeps the generic Response<SetLikes> type, which Gson needs to build
                // the nested payload.
                Type type = new TypeToken<Response<SetLikes>>() {}.getType();
                response = gson.fromJson(responseStr, type);
                // Runs before the return. If the payload is missing, the exception is caught and
                // null is returned.
                persist(response);
                return response.response;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static void persist(Response<SetLikes> setLikesResponse) {
        // Stores the flag under the "HasLikes" key.
        SharedPreferencesUtil.savePreferences(ApplicationBase.getAppContext(), "HasLikes", setLikesResponse.response.hasLikes);
    }

    public static final void doAsyncGet(final String[] likesAdd, final String[] likesDelete,
                                        final String[] eventGroupLikesAdd, final String[] eventGroupLikesDelete,
                                        WebApiResponseTaskListener<SetLikes> listener) {
        Handler handler = new Handler();
        WebApiResponseTask<SetLikes> task = new WebApiResponseTask<SetLikes>() {
            @Override
            public SetLikes getResponse() {
                // Calls doGet with the captured arrays.
                return doGet(likesAdd, likesDelete, eventGroupLikesAdd, eventGroupLikesDelete);
            }
        };
        // The listener is registered before execute, so it is in place when the result arrives.
        task.registerListener(listener);
        task.execute();
    }
}
