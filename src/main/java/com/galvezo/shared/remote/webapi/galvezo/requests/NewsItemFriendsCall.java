/*
 * Fetches the friends linked to one news item, grouped under string keys, and maps the JSON
 * directly onto Response with Gson. doGet blocks and returns null both for an empty body and for
 * any failure. doAsyncGet runs it on a WebApiResponseTask and passes that value to an optional
 * listener.
 */
package com.galvezo.shared.remote.webapi.galvezo.requests;

import com.galvezo.legacy.library.application.ApplicationBase;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.webapi.WebApiClient;
import com.galvezo.legacy.library.webapi.WebApiResponseTask;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.GalvezoFriend;
import com.galvezo.shared.util.XLog;
import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

public class NewsItemFriendsCall {


    public static Response doGet(String articleId) {
        Response retVal;
        String apiUrl = AppController.getInstance().getApiUrl();
        String urlSuffix = WebApiClient.getURLSuffix();
        String authParams = WebApiClient.getAuthParams(ApplicationBase.getAppContext());
        String articleIdParam = "&itemid=" + articleId;

        final String url = apiUrl + "/news/item-friends" + urlSuffix +
                authParams + articleIdParam + "&include-all=true";

        // Starts as null, so an empty body and a caught exception both return null.
        retVal = null;
        try {
            final String response = WebApiClient.getRequest(url, null);
            XLog.d(response);
            // Only a non-empty body is parsed.
            if (response != null && response.length() > 0) {
                final Gson gson = new Gson();
                retVal = gson.fromJson(response, Response.class);
            }

        } catch (final Exception e) {
            e.printStackTrace();
        }

        return retVal;
    }


    public static final void doAsyncGet(final String articleId,
                                        WebApiResponseTaskListener<Response> listener) {
        WebApiResponseTask<Response> wat = new WebApiResponseTask<Response>() {
            @Override
            public Response getResponse() {
                return doGet(articleId);
            }
        };
        if (listener != null) {
            wat.registerListener(listener);
        }
        wat.execute();
    }


    public class Response {
        /**
         * Gson fills this from the top-level "response" object, with each key mapping to a list of
         * friends.
         */
        public Map<String, List<GalvezoFriend>> response;
    }

}
