/*
 * Fetches likes as an array of LikeFromServer from one of two endpoints, chosen by whether a group
 * id is passed. doGet builds the URL, performs a blocking GET and decodes the body with Gson
 * through the generic Response wrapper. It returns null for an empty body or any failure.
 * doAsyncGet runs doGet on a WebApiResponseTask and hands the array to the listener.
 */
package com.galvezo.shared.remote.webapi.galvezo.requests;

import com.galvezo.legacy.library.application.ApplicationBase;
import com.galvezo.legacy.library.model.LikeFromServer;
import com.galvezo.legacy.library.model.Response;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.webapi.WebApiClient;
import com.galvezo.legacy.library.webapi.WebApiResponseTask;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class UserGetLikesCall {


    public static LikeFromServer[] doGet(String groupId) {
        LikeFromServer[] retVal;

        final StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(AppController.getInstance().getApiUrl());
        // A non-empty groupId selects the attractions endpoint and is sent exactly as given,
        // without the fixed-id check. A null or "" groupId falls back to get-likes with the
        // controller's group id.
        if (groupId != null && !groupId.equals("")) {
            urlBuilder.append("/eventgroup/attractions");
            urlBuilder.append(WebApiClient.getURLSuffix());
            urlBuilder.append("&eventgroupid=").append(groupId);
        } else {
            urlBuilder.append("/user/get-likes");
            urlBuilder.append(WebApiClient.getURLSuffix());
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


        }
        // Auth params are appended last on both paths, after any eventgroupid.
        urlBuilder.append(WebApiClient.getAuthParams(ApplicationBase.getAppContext()));

        try {
            // execute synchronously
            final String response = WebApiClient.getRequest(urlBuilder.toString(), null);
            if (response == null || response.length() <= 0) {
                retVal = null;
            } else {
                // Gson will not handle general objects or general type as root object
                Response<LikeFromServer[]> respObj;
                // The anonymous TypeToken subclass keeps the generic argument at runtime. Passing
                // Response.class instead would lose LikeFromServer[], and Gson could not type the
                // inner array.
                Type responseType = new TypeToken<Response<LikeFromServer[]>>() {
                }.getType();

                GsonBuilder gsonb = new GsonBuilder();
                final Gson gson = gsonb.create();
                respObj = gson.fromJson(response, responseType);
                // Returns whatever the "response" field held, which is null if the body had no
                // such field.
                retVal = respObj.response;
            }

        } catch (final Exception e) {
            e.printStackTrace();
            retVal = null;
        }

        return retVal;
    }


    public static final void doAsyncGet(final String groupId, WebApiResponseTaskListener<LikeFromServer[]> listener) {

        WebApiResponseTask<LikeFromServer[]> wat = new WebApiResponseTask<LikeFromServer[]>() {
            @Override
            public LikeFromServer[] getResponse() {
                return doGet(groupId);
            }
        };

        wat.registerListener(listener);
        wat.execute();
    }


}
