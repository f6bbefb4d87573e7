/*
 * Lists hosted huddles from the huddle server one page at a time, either for the user id that
 * WebApiClient reports or for one event. doGet picks the path by whether an event id is given,
 * appends offset and limit as path segments and unwraps the response array. doAsyncGet wraps doGet
 * in a WebApiResponseTask.
 */
package com.galvezo.shared.remote.webapi.galvezo.requests;

import com.galvezo.legacy.library.model.Response;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.webapi.WebApiClient;
import com.galvezo.legacy.library.webapi.WebApiResponseTask;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.remote.webapi.galvezo.response.HostedHuddleSummary;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class HostedHuddleListCall {

    public static HostedHuddleSummary[] doGet(int offset, int limit, String eventId) {

        StringBuilder builder = new StringBuilder();
        builder.append("http://");
        builder.append(AppController.getInstance().getHuddleApiUrl());
        builder.append(":" + AppController.getInstance().getHostedHuddleApiPort());
        builder.append("/galvezo-hosted-huddle/v1.0/huddles/");
        // A null event id switches to the user's list, and any non-null id takes the event branch.
        if(eventId == null){
            builder.append("user/");
            final String userId = WebApiClient.getUserId();
            builder.append(userId + "/");
        }else{
            builder.append("event/");
            builder.append(eventId + "/");
        }
        // Example: eventId e7, offset 0 and limit 25 give .../huddles/event/e7/0/25/ and then the
        // suffix. With eventId null the same values give .../huddles/user/<user id>/0/25/.
        builder.append(Integer.toString(offset) + "/");
        builder.append(Integer.toString(limit) + "/");
        builder.append(WebApiClient.getURLSuffix());
        final String url = builder.toString();
        try {
            String json = WebApiClient.getRequest(url, null);
            if(json != null && json.length() > 0){
                final GsonBuilder gBuilder = new GsonBuilder();
                final Gson gson = gBuilder.create();
                final Type objType = new TypeToken<Response<HostedHuddleSummary[]>>(){}.getType();
                final Response<HostedHuddleSummary[]> responses = gson.fromJson(json, objType);
                // Returns null for an empty body or on any exception.
                return responses.response;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public static final void doAsyncGet(final int offset,final int limit,final String eventId, WebApiResponseTaskListener<HostedHuddleSummary[]> listener) {
        final WebApiResponseTask<HostedHuddleSummary[]> task = new WebApiResponseTask<HostedHuddleSummary[]>(){
            @Override
            public HostedHuddleSummary[] getResponse(){

                return doGet(offset, limit, eventId);
            }
        };

        task.registerListener(listener);
        task.execute();
    }
}
