package com.galvezo.shared.remote.webapi.galvezo.requests;

import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.webapi.WebApiClient;
import com.galvezo.legacy.library.webapi.WebApiResponseTask;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.HuddleSummary;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.PrivateHuddleMsg;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;

/**
 * Loads one private huddle: the group itself and a page of its messages, newest first.
 */
public class HuddlesGetHistoryCall {

    /**
     * The reply object as sent by the huddle API; error is set instead of group and history when
     * the API refuses the request.
     */
    public static class HuddleHistory implements Serializable {
        /**
         * When error is set, group and history are absent from the reply and stay null, so check
         * error before either.
         */
        public String error;
        public HuddleSummary group;
        public PrivateHuddleMsg[] history;
    }

    /**
     * Returns null on an empty body or any exception.
     */
    public static HuddleHistory doGet(String huddleId, int offset, int limit) {
        StringBuilder builder = new StringBuilder();
        builder.append("http://");
        builder.append(AppController.getInstance().getHuddleApiUrl());
        builder.append(":" + AppController.getInstance().getHuddleApiPort());
        builder.append("/galvezo-huddle/v1.0/groups/");
        // Example: huddle h1, offset 0, limit 25 gives .../groups/h1/messages/0/25/.
        builder.append(huddleId + "/messages/" + offset + "/" + limit + "/");
        builder.append(WebApiClient.getURLSuffix());
        builder.append(WebApiClient.getAuthParams());
        final String url = builder.toString();
        try {
            String json = WebApiClient.getRequest(url, null);
            if (json != null && json.length() > 0) {
                final GsonBuilder gBuilder = new GsonBuilder();
                final Gson gson = gBuilder.create();
                // The reply is parsed directly, with no Response wrapper. A refusal still parses,
                // so a non-null result may carry only error.
                return gson.fromJson(json, HuddleHistory.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The listener gets exactly what doGet returns. Null means failure, while a non-null result
     * may still be a refusal.
     */
    public static final void doAsyncGet(final String huddleId, final int offset, final int limit, WebApiResponseTaskListener<HuddleHistory> listener) {
        final WebApiResponseTask<HuddleHistory> task = new WebApiResponseTask<HuddleHistory>() {
            @Override
            public HuddleHistory getResponse() {
                return doGet(huddleId, offset, limit);
            }
        };

        task.registerListener(listener);
        task.execute();
    }
}
