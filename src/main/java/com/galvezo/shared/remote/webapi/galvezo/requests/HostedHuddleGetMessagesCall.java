/*
 * Fetches one page of messages for a hosted huddle from the separate huddle server, over plain
 * http on that server's own host and port. The page is addressed by path segments, not query
 * parameters. The JSON reply is unwrapped from its response field. doAsyncGet runs doGet through a
 * WebApiResponseTask.
 */
package com.galvezo.shared.remote.webapi.galvezo.requests;

import com.galvezo.legacy.library.model.Response;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.webapi.WebApiClient;
import com.galvezo.legacy.library.webapi.WebApiResponseTask;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.remote.webapi.galvezo.response.HostedHuddleMsg;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class HostedHuddleGetMessagesCall {

    public static HostedHuddleMsg[] doGet(String huddleGroupId, int offset, int limit) {

        StringBuilder builder = new StringBuilder();
        builder.append("http://");
        builder.append(AppController.getInstance().getHuddleApiUrl());
        builder.append(":" + AppController.getInstance().getHostedHuddleApiPort());
        builder.append("/galvezo-hosted-huddle/v1.0/huddles/");
        String offsetStr = offset + "/";
        String limitStr = limit + "/";
        builder.append(huddleGroupId + "/messages/" + offsetStr + limitStr);
        builder.append(WebApiClient.getURLSuffix());
        final String url = builder.toString();
        try {
            String json = WebApiClient.getRequest(url, null);
            if(json != null && json.length() > 0){
                final GsonBuilder gBuilder = new GsonBuilder();
                final Gson gson = gBuilder.create();
                final Type objType = new TypeToken<Response<HostedHuddleMsg[]>>(){}.getType();
                final Response<HostedHuddleMsg[]> responses = gson.fromJson(json, objType);
                // This is null if the body has no response field.
                return responses.response;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public static final void doAsyncGet(final String huddleGroupId, final int offset, final int limit, WebApiResponseTaskListener<HostedHuddleMsg[]> listener) {
        final WebApiResponseTask<HostedHuddleMsg[]> task = new WebApiResponseTask<HostedHuddleMsg[]>(){
            @Override
            public HostedHuddleMsg[] getResponse(){

                return doGet(huddleGroupId, offset, limit);
            }
        };

        task.registerListener(listener);
        task.execute();
    }

}
