package com.galvezo.shared.remote.webapi.galvezo.requests;

import android.content.Context;

import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.webapi.WebApiClient;
import com.galvezo.legacy.library.webapi.WebApiResponseTask;

/**
 * Tells the huddle API that the signed-in user has read a private huddle.
 */
public class HuddlesReadCall {

    /**
     * Returns the raw reply, or null on an empty body or any exception.
     */
    public static String doGet(Context context, String huddleId) {
        // The reply comes back as a string, and nothing here reads it as JSON.
        StringBuilder builder = new StringBuilder();
        builder.append("http://");
        builder.append(AppController.getInstance().getHuddleApiUrl());
        builder.append(":" + AppController.getInstance().getHuddleApiPort());
        builder.append("/galvezo-huddle/v1.0/groups/");
        // This URL differs from the read call's only in this path segment. The suffix and the auth
        // parameters follow the trailing slash.
        builder.append(huddleId + "/read/");
        builder.append(WebApiClient.getURLSuffix());
        builder.append(WebApiClient.getAuthParams(context));
        final String url = builder.toString();
        try {
            String json = WebApiClient.getRequest(url, null);
            // An empty body is returned as null, the same as a failure, so a caller cannot tell
            // the two apart.
            if (json != null && json.length() > 0) {
                return json;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fire and forget: nothing listens for the reply.
     */
    public static final void doAsyncGet(final Context context, final String huddleId) {
        WebApiResponseTask<String> task = new WebApiResponseTask<String>() {
            @Override
            public String getResponse() {
                return doGet(context, huddleId);
            }
        };
        // The reply from getResponse is never used, so a failure shows only as the stack trace
        // doGet prints.
        task.execute();
    }
}
