/*
 * Asks the web API how many likes the user has, optionally within the controller's event group,
 * and returns that count. doGet builds the authenticated URL, performs a blocking GET and decodes
 * the body through Response<HasLikes> with Gson. doAsyncGet runs doGet on a WebApiResponseTask and
 * passes the Integer to the listener.
 */
package com.galvezo.shared.remote.webapi.galvezo.requests;

import android.support.annotation.NonNull;

import com.galvezo.legacy.library.application.ApplicationBase;
import com.galvezo.legacy.library.model.Response;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.webapi.WebApiClient;
import com.galvezo.legacy.library.webapi.WebApiResponseTask;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class UserHasLikesCall {

    public static Integer doGet(@NonNull String groupId) {
        Integer retVal;

        final StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(AppController.getInstance().getApiUrl());
        urlBuilder.append("/user/has-likes");
        urlBuilder.append(WebApiClient.getURLSuffix());

        // The group id that is sent is taken from AppController.
        String controllerGroupId = AppController.getInstance().getGroupId();
        // This group id is dropped unless the app id is "galvezo-android" or "astro-android".
        if (controllerGroupId != null && controllerGroupId.equals("4d483d20ee59a7c1f5661c6a")
                && !AppController.getInstance().getGalvezoAppId()
                .equals("galvezo-android")
                && !AppController.getInstance().getGalvezoAppId()
                .equals("astro-android")) {
            controllerGroupId = null;
        }

        // After the check, a null id means the eventgroupid parameter is left out entirely.
        if (controllerGroupId != null) {
            urlBuilder.append("&eventgroupid=").append(controllerGroupId);
        }

        urlBuilder.append(WebApiClient.getAuthParams(ApplicationBase.getAppContext()));

        try {
            // execute synchronously
            final String response = WebApiClient.getRequest(urlBuilder.toString(), null);
            // Gson will not handle general objects or general type as root object
            if (response == null || response.length() <= 0) {
                // A null or empty body counts as zero likes, while any exception returns null, so
                // callers see 0 and null as different outcomes.
                retVal = 0;
            } else {
                Type responseType = new TypeToken<Response<HasLikes>>() {
                }.getType();

                GsonBuilder gsonb = new GsonBuilder();
                final Gson gson = gsonb.create();
                Response<HasLikes> respObj = gson.fromJson(response, responseType);
                // If the body lacks "response", this dereference throws and the catch returns
                // null. A present object without "likes" yields a null Integer.
                retVal = respObj.response.likes;
            }

        } catch (final Exception e) {
            e.printStackTrace();
            retVal = null;
        }

        return retVal;
    }


    public static final void doAsyncGet(@NonNull final String groupId, WebApiResponseTaskListener<Integer> listener) {

        WebApiResponseTask<Integer> wat = new WebApiResponseTask<Integer>() {
            @Override
            public Integer getResponse() {
                return doGet(groupId);
            }
        };

        wat.registerListener(listener);
        wat.execute();
    }


    /**
     * Gson target for the "response" object; likes is boxed, so an absent field stays null rather
     * than becoming 0.
     */
    public class HasLikes {
        public Integer likes;
    }
}
