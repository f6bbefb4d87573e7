package com.galvezo.shared.remote.webapi.galvezo.requests;

import com.galvezo.legacy.library.model.Response;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.webapi.WebApiClient;
import com.galvezo.legacy.library.webapi.WebApiResponseTask;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Reports one hosted huddle message as abusive on behalf of the signed-in user.
 */
public class HostedHuddlesReportCall {

    /**
     * If the reply has no reported field, Gson leaves the boolean at its default, so a missing
     * field reads as false.
     */
    public static class ReportResponse {
        public boolean reported;
    }

    /**
     * Returns null on an empty body, a non-2xx status or any exception.
     */
    public static ReportResponse doPost(String msgId) {

        StringBuilder builder = new StringBuilder();
        builder.append("http://");
        builder.append(AppController.getInstance().getHuddleApiUrl());
        builder.append(":" + AppController.getInstance().getHostedHuddleApiPort());
        // Only the message id identifies what is reported, and it travels in the body, so the path
        // carries no huddle id.
        builder.append("/galvezo-hosted-huddle/v1.0/huddles/report/");
        builder.append(WebApiClient.getURLSuffix());
        builder.append(WebApiClient.getAuthParams());
        final String url = builder.toString();

        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("msgid", msgId));
        try {
            String json = WebApiClient.postRequest(url, params);
            if(json != null && json.length() > 0){
                final GsonBuilder gBuilder = new GsonBuilder();
                final Gson gson = gBuilder.create();
                final Type objType = new TypeToken<Response<ReportResponse>>(){}.getType();
                final Response<ReportResponse> responses = gson.fromJson(json, objType);
                // A wrapper without a response field yields null, the same as a failed call.
                return responses.response;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * The listener gets exactly what doPost returns, so it must handle null.
     */
    public static final void doAsyncPost(final String msgId, WebApiResponseTaskListener<ReportResponse> listener) {
        final WebApiResponseTask<ReportResponse> task = new WebApiResponseTask<ReportResponse>(){
            @Override
            public ReportResponse getResponse(){

                return doPost(msgId);
            }
        };

        task.registerListener(listener);
        task.execute();
    }
}
