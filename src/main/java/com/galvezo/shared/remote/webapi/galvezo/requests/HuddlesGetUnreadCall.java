package com.galvezo.shared.remote.webapi.galvezo.requests;

import android.content.Context;
import android.os.Handler;

import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.webapi.WebApiClient;
import com.galvezo.legacy.library.webapi.WebApiResponseTask;
import com.galvezo.shared.model.LiveUnreadHuddleTracker;
import com.galvezo.shared.util.XLog;
import com.google.gson.Gson;

/**
 * Fetches the ids of the private huddles that have unread messages for the signed-in user and
 * records each of them in the unread tracker.
 */
public class HuddlesGetUnreadCall {

    /**
     * Returns the unread huddle ids, or null on an empty body or any exception; the tracker is
     * only updated when ids arrive.
     */
    public static String[] doGet(Context context, Handler handler) {
        StringBuilder builder = new StringBuilder();
        builder.append("http://");
        builder.append(AppController.getInstance().getHuddleApiUrl());
        builder.append(":" + AppController.getInstance().getHuddleApiPort());
        builder.append("/galvezo-huddle/v1.0/unread/");
        builder.append(WebApiClient.getURLSuffix());
        // This is the only call here that passes a Context to getAuthParams.
        builder.append(WebApiClient.getAuthParams(context));
        final String url = builder.toString();
        try {
            String json = WebApiClient.getRequest(url, null);
            if (json != null && json.length() > 0) {
                final String[] unreadIds = new Gson().fromJson(json, String[].class);
                // The tracker update is only posted, so the caller may get the ids back before the
                // tracker holds them.
                persist(unreadIds, handler);
                return unreadIds;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The tracker is updated on the handler's thread, not on the worker.
     */
    private static void persist(final String[] unreadIds, Handler handler) {
        XLog.d("unread huddles: " + unreadIds.length);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Ids are only added. A huddle missing from this reply is not removed from the
                // tracker here.
                for (String huddleId : unreadIds) {
                    LiveUnreadHuddleTracker.getInstance().addNewUnreadId(huddleId);
                }
            }
        });
    }

    /**
     * Creates the Handler on the calling thread, so call this from a thread with a Looper.
     */
    public static final void doAsyncGet(final Context context) {
        final Handler handler = new Handler();
        // No listener is registered, so the result reaches the app only through the tracker.
        WebApiResponseTask<String[]> task = new WebApiResponseTask<String[]>() {
            @Override
            public String[] getResponse() {
                return doGet(context, handler);
            }
        };
        task.execute();
    }
}
