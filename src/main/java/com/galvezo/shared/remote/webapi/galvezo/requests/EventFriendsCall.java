/*
 * Fetches the friends tied to an event from /event/friends with include-all=true and maps the JSON
 * straight onto the nested Response class. doGet blocks and returns null on an empty body or on
 * any exception. doAsyncGet runs doGet inside a WebApiResponseTask and hands the result to the
 * registered listener.
 */
package com.galvezo.shared.remote.webapi.galvezo.requests;

import android.content.Context;

import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.webapi.WebApiClient;
import com.galvezo.legacy.library.webapi.WebApiResponseTask;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.GalvezoFriend;
import com.galvezo.shared.util.XLog;
import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

public class EventFriendsCall {

    public static Response doGet(Context context, String eventId) {
        String apiUrl = AppController.getInstance().getApiUrl();
        String urlSuffix = WebApiClient.getURLSuffix();
        String eventIdParam = "&eventid=" + eventId;
        String includeAllParam = "&include-all=true";
        String url = apiUrl + "/event/friends" + urlSuffix + eventIdParam + includeAllParam + WebApiClient.getAuthParams(context);

        try {
            String response = WebApiClient.getRequest(url, null);
            XLog.d(response);
            if (response != null && response.length() > 0) {
                Gson gson = new Gson();
                // Gson maps the raw string directly; there are no custom adapters and no tree
                // parse here.
                return gson.fromJson(response, Response.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public static final void doAsyncGet(final Context context,
                                        final String eventId,
                                        WebApiResponseTaskListener<Response> listener) {
        WebApiResponseTask<Response> task = new WebApiResponseTask<Response>() {
            @Override
            public Response getResponse() {
                return doGet(context, eventId);
            }
        };
        task.registerListener(listener);
        task.execute();
    }

    /**
     * The constants name keys that may appear in the response map. Each key maps to a list of
     * GalvezoFriend.
     */
    public class Response {
        public static final String KEY_CHECKED_IN = "checked-in";
        public static final String KEY_ALL = "all";
        public static final String KEY_OTHER = "other";

        /**
         * Null if the JSON has no "response" field.
         */
        public Map<String, List<GalvezoFriend>> response;

        public Response() {
        }
    }
}
