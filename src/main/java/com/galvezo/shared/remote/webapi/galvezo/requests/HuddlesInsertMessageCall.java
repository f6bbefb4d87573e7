package com.galvezo.shared.remote.webapi.galvezo.requests;

import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.webapi.WebApiClient;
import com.galvezo.legacy.library.webapi.WebApiResponseTask;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.PrivateHuddleMsg;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.net.URLEncoder;

/**
 * Sends one message to a private huddle. The origin id (the device uuid) comes back in the stored
 * message.
 */
public class HuddlesInsertMessageCall {

    /**
     * The stored message, as the huddle API sends it back.
     */
    public static class InsertMsgResponse extends PrivateHuddleMsg {
    }

    /**
     * Returns null on an empty body, an API error or any exception.
     */
    public static InsertMsgResponse doGet(String huddleId, String text, String originId) {
        // encode's checked exception and a null text both end in the catch and return null.
        try {
            StringBuilder builder = new StringBuilder();
            builder.append("http://");
            builder.append(AppController.getInstance().getHuddleApiUrl());
            builder.append(":" + AppController.getInstance().getHuddleApiPort());
            builder.append("/galvezo-huddle/v1.0/groups/");
            builder.append(huddleId + "/messages/insert/");
            builder.append(WebApiClient.getURLSuffix());
            // Text travels in the query string, so it is encoded: "hi there?" becomes hi+there%3F.
            builder.append("&text=" + URLEncoder.encode(text, "UTF-8"));
            builder.append("&originid=" + originId);
            builder.append(WebApiClient.getAuthParams());
            final String url = builder.toString();

            String json = WebApiClient.getRequest(url, null);
            if (json != null && json.length() > 0) {
                final GsonBuilder gBuilder = new GsonBuilder();
                final Gson gson = gBuilder.create();
                // The reply is parsed without a Response wrapper, unlike the hosted huddle insert,
                // so an error reply still produces an object.
                final InsertMsgResponse response = gson.fromJson(json, InsertMsgResponse.class);
                // An error reply has no message id, so it counts as a failure.
                if (response.getMsgId() != null) {
                    return response;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The listener gets exactly what doGet returns, null on any failure or API error.
     */
    public static final void doAsyncGet(final String huddleId, final String text, final String originId, WebApiResponseTaskListener<InsertMsgResponse> listener) {
        final WebApiResponseTask<InsertMsgResponse> task = new WebApiResponseTask<InsertMsgResponse>() {
            @Override
            public InsertMsgResponse getResponse() {
                return doGet(huddleId, text, originId);
            }
        };

        task.registerListener(listener);
        task.execute();
    }
}
