/*
 * Sends a GET for the scores of one event and logs the body. doGet returns null on every path, and
 * doAsyncGet hands that value to the listener through a WebApiResponseTask.
 */
package com.galvezo.shared.remote.webapi.galvezo.requests;

import android.os.Handler;

import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.webapi.WebApiClient;
import com.galvezo.legacy.library.webapi.WebApiResponseTask;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.util.XLog;

public class EventsScoresCall {

    /**
     * The id goes in as a single eventids[] array entry, and no auth parameters are added. Errors
     * are printed, and the method still returns null.
     */
    public static EventsScoresResponse doGet(String eventId, Handler handler) {

        StringBuilder builder = new StringBuilder();
        builder.append(AppController.getInstance().getApiUrl());
        builder.append("/events/scores");
        builder.append(WebApiClient.getURLSuffix());
        builder.append("&eventids[]=" + eventId);
        final String url = builder.toString();
        try {
            String json = WebApiClient.getRequest(url, null);
            XLog.d(json);
            if (json != null && json.length() > 0) {
                // the response is not parsed
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Runs doGet from the task's getResponse and delivers its value to the registered listener.
     */
    public static final void doAsyncGet(final String eventId,WebApiResponseTaskListener<EventsScoresResponse> listener) {
        final Handler handler = new Handler();
        final WebApiResponseTask<EventsScoresResponse> task = new WebApiResponseTask<EventsScoresResponse>() {
            @Override
            public EventsScoresResponse getResponse() {
                return doGet(eventId, handler);
            }
        };
        task.registerListener(listener);
        task.execute();
    }

    private static class EventsScoresResponse{


    }

}
