package com.galvezo.shared.remote.webapi.galvezo.requests;

import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.webapi.WebApiClient;
import com.galvezo.legacy.library.webapi.WebApiResponseTask;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.GalvezoFriend;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.HuddleSummary;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.net.URLEncoder;

/**
 * Creates a private huddle about one item (event, article or video) with the given friends; the
 * signed-in user is the owner.
 */
public class HuddlesInsertGroupCall {

    /**
     * The created group, as the huddle API sends it back.
     */
    public static class InsertGroupResponse extends HuddleSummary {
    }

    /**
     * Returns null on an empty body, an API error or any exception.
     */
    public static InsertGroupResponse doGet(String itemType, String itemId, String itemTitle, GalvezoFriend[] users) {
        // URL building sits inside the try because encode declares a checked exception. A null
        // title or null users also ends in the catch and returns null.
        try {
            StringBuilder builder = new StringBuilder();
            builder.append("http://");
            builder.append(AppController.getInstance().getHuddleApiUrl());
            builder.append(":" + AppController.getInstance().getHuddleApiPort());
            builder.append("/galvezo-huddle/v1.0/groups/insert/");
            builder.append(WebApiClient.getURLSuffix());
            // type and eventid are appended as given, while title is encoded: "A & B" becomes
            // A+%26+B.
            builder.append("&type=" + itemType);
            builder.append("&eventid=" + itemId);
            builder.append("&title=" + URLEncoder.encode(itemTitle, "UTF-8"));
            // One "users[]" pair per invited friend.
            for (GalvezoFriend user : users) {
                // An empty users array adds no users[] pair at all.
                builder.append("&users[]=" + user.id);
            }
            builder.append(WebApiClient.getAuthParams());
            final String url = builder.toString();

            String json = WebApiClient.getRequest(url, null);
            if (json != null && json.length() > 0) {
                final GsonBuilder gBuilder = new GsonBuilder();
                final Gson gson = gBuilder.create();
                // The reply is parsed directly, with no Response wrapper, so an error reply parses
                // as a group without an id.
                final InsertGroupResponse response = gson.fromJson(json, InsertGroupResponse.class);
                // An error reply has no group id, so it counts as a failure.
                if (response._id != null) {
                    return response;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The listener gets exactly what doGet returns, so it must handle null.
     */
    public static final void doAsyncGet(final String itemType, final String itemId, final String itemTitle, final GalvezoFriend[] users, WebApiResponseTaskListener<InsertGroupResponse> listener) {
        final WebApiResponseTask<InsertGroupResponse> task = new WebApiResponseTask<InsertGroupResponse>() {
            @Override
            public InsertGroupResponse getResponse() {
                return doGet(itemType, itemId, itemTitle, users);
            }
        };

        task.registerListener(listener);
        task.execute();
    }
}
