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

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Posts one message to a hosted huddle, optionally as a reply to another message of that huddle.
 */
public class HostedHuddlesInsertMessageCall {

    /**
     * The stored message, as the hosted huddle API sends it back.
     */
    public static class InsertMsgResponse extends HostedHuddleMsg {
    }

    /**
     * replyToMsgId may be null for a message that replies to nothing. Returns null on an empty
     * body, a non-2xx status or any exception.
     */
    public static InsertMsgResponse doPost(String huddleId, String text, String originId, String replyToMsgId) {

        StringBuilder builder = new StringBuilder();
        builder.append("http://");
        builder.append(AppController.getInstance().getHuddleApiUrl());
        // Hosted huddle calls use the hosted huddle port getter, not getHuddleApiPort as the
        // private huddle calls do.
        builder.append(":" + AppController.getInstance().getHostedHuddleApiPort());
        builder.append("/galvezo-hosted-huddle/v1.0/huddles/");
        builder.append(huddleId + "/messages/");
        // The URL suffix comes before the auth params, in the same order as every call here.
        builder.append(WebApiClient.getURLSuffix());
        builder.append(WebApiClient.getAuthParams());
        final String url = builder.toString();

        // Text, origin and reply id go in the POST body, not the query string as in the private
        // huddle insert.
        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("text", text));
        params.add(new BasicNameValuePair("originid", originId));
        // With no reply, replyto is left out entirely rather than sent empty.
        if (replyToMsgId != null) {
            params.add(new BasicNameValuePair("replyto", replyToMsgId));
        }
        try {
            String json = WebApiClient.postRequest(url, params);
            if(json != null && json.length() > 0){
                final GsonBuilder gBuilder = new GsonBuilder();
                final Gson gson = gBuilder.create();
                // The reply is wrapped in Response, and only its response field is returned, so a
                // wrapper without that field also yields null.
                final Type objType = new TypeToken<Response<InsertMsgResponse>>(){}.getType();
                final Response<InsertMsgResponse> responses = gson.fromJson(json, objType);
                return responses.response;
            }
        } catch (Exception e) {
            // Every failure is only logged, so callers see the same null whatever went wrong.
            e.printStackTrace();
        }
        return null;
    }


    /**
     * The listener gets exactly what doPost returns, so it must handle null.
     */
    public static final void doAsyncPost(final String huddleId, final String text, final String originId, final String replyToMsgId, WebApiResponseTaskListener<InsertMsgResponse> listener) {
        final WebApiResponseTask<InsertMsgResponse> task = new WebApiResponseTask<InsertMsgResponse>(){
            @Override
            public InsertMsgResponse getResponse(){

                return doPost(huddleId, text, originId, replyToMsgId);
            }
        };

        task.registerListener(listener);
        task.execute();
    }
}
