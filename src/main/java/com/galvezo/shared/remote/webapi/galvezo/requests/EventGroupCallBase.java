/*
 * Holds the shared request logic for event-group endpoints; subclasses supply only the path
 * through getMethod. doGet builds the URL from the API base, that path, the URL suffix, an
 * optional eventgroupid and the auth parameters. It then maps the body with a plain Gson into a
 * Response wrapper and returns its EventGroup array. An empty body or any exception yields null,
 * and doAsyncGet wraps doGet in a WebApiResponseTask with the given listener.
 */
package com.galvezo.shared.remote.webapi.galvezo.requests;

import android.content.Context;

import com.galvezo.legacy.library.model.Response;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.webapi.WebApiClient;
import com.galvezo.shared.util.XLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public abstract class EventGroupCallBase {

    /**
     * Returns the path appended directly after the API base URL, such as "/eventgroup/events".
     */
    protected abstract String getMethod();

    public com.galvezo.legacy.library.model.EventGroup[] doGet(Context context, String eventGroupId) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(AppController.getInstance().getApiUrl());
        urlBuilder.append(getMethod());
        urlBuilder.append(WebApiClient.getURLSuffix());
        //add extra params
        if (eventGroupId != null) {
            // A null id leaves out the eventgroupid parameter entirely instead of sending the text
            // "null".
            urlBuilder.append("&eventgroupid=" + eventGroupId);
        }
        urlBuilder.append(WebApiClient.getAuthParams(context));

        String url = urlBuilder.toString();
        try {
            String response = WebApiClient.getRequest(url, null);
            XLog.d(response);
            if (response != null && response.length() > 0) {
                GsonBuilder gsonb = new GsonBuilder();
                Gson gson = gsonb.create();

                // The TypeToken keeps the generic array type so Gson can fill
                // Response<EventGroup[]>.
                Type objType = new TypeToken<Response<com.galvezo.legacy.library.model.EventGroup[]>>() {
                }.getType();
                Response<com.galvezo.legacy.library.model.EventGroup[]> eventGroupResp = gson.fromJson(response, objType);
                // Returns null when the body has no "response" field.
                return eventGroupResp.response;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Declared final so subclasses cannot replace it. It still calls doGet by dynamic dispatch, so
     * a subclass that overrides doGet gets its own version run asynchronously.
     */
    public final void doAsyncGet(final Context context,
                                 final String eventgroupId,
                                 com.galvezo.legacy.library.webapi.WebApiResponseTaskListener<com.galvezo.legacy.library.model.EventGroup[]> listener) {
        com.galvezo.legacy.library.webapi.WebApiResponseTask<com.galvezo.legacy.library.model.EventGroup[]> task = new com.galvezo.legacy.library.webapi.WebApiResponseTask<com.galvezo.legacy.library.model.EventGroup[]>() {
            @Override
            public com.galvezo.legacy.library.model.EventGroup[] getResponse() {
                return doGet(context, eventgroupId);
            }
        };
        task.registerListener(listener);
        task.execute();
    }
}
