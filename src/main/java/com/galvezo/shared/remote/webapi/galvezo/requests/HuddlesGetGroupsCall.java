package com.galvezo.shared.remote.webapi.galvezo.requests;

import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.webapi.WebApiClient;
import com.galvezo.legacy.library.webapi.WebApiResponseTask;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.HuddleSummary;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Loads a page of the signed-in user's private huddles, most recently updated first, optionally
 * only those about one item (the eventid a huddle was created with).
 */
public class HuddlesGetGroupsCall {

    /**
     * Returns null on an empty body or any exception.
     *
     * @param itemId null for the huddles about every item
     */
    public static HuddleSummary[] doGet(String itemId, int offset, int limit) {
        StringBuilder builder = new StringBuilder();
        builder.append("http://");
        builder.append(AppController.getInstance().getHuddleApiUrl());
        builder.append(":" + AppController.getInstance().getHuddleApiPort());
        builder.append("/galvezo-huddle/v1.0/groups/user/");
        // Paging sits in the path: offset 20 and limit 10 give .../groups/user/20/10/.
        builder.append(offset + "/" + limit + "/");
        builder.append(WebApiClient.getURLSuffix());
        // The eventid filter goes after the suffix and before the auth params. With it left out,
        // huddles about every item are listed.
        if (itemId != null) {
            builder.append("&eventid=" + itemId);
        }
        builder.append(WebApiClient.getAuthParams());
        final String url = builder.toString();
        try {
            String json = WebApiClient.getRequest(url, null);
            if (json != null && json.length() > 0) {
                final GsonBuilder gBuilder = new GsonBuilder();
                final Gson gson = gBuilder.create();
                // The reply is a bare JSON array, not wrapped in Response. An empty "[]" gives a
                // zero-length array, not null, so null still means failure.
                return gson.fromJson(json, HuddleSummary[].class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static final void doAsyncGet(final String itemId, final int offset, final int limit, WebApiResponseTaskListener<HuddleSummary[]> listener) {
        final WebApiResponseTask<HuddleSummary[]> task = new WebApiResponseTask<HuddleSummary[]>() {
            @Override
            public HuddleSummary[] getResponse() {
                return doGet(itemId, offset, limit);
            }
        };

        task.registerListener(listener);
        task.execute();
    }
}
