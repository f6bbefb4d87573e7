/*
 * Checks the user out of an event through /event/checkout and records the outcome in the shared
 * Model's check-in state. It mirrors EventCheckInCall but has no custom adapter and no handling of
 * error messages. The checked-out flag from the reply is inverted into a checked-in state and
 * posted through the given Handler. An empty reply returns null without changes, and any exception
 * is logged and also returns null.
 */
package com.galvezo.shared.remote.webapi.galvezo.requests;

import android.content.Context;
import android.os.Handler;

import com.galvezo.legacy.library.model.Response;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.webapi.WebApiClient;
import com.galvezo.legacy.library.webapi.WebApiResponseTask;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.model.Model;
import com.galvezo.shared.util.XLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class EventCheckOutCall {

    public static class CheckOutResponse {
        @SerializedName("checked-out")
        public boolean checkedOut;
        @SerializedName("eventId")
        public String eventId;
    }

    public static Response<?> doGet(final Context context, final String eventId, Handler handler) {
        String apiUrl = AppController.getInstance().getApiUrl();
        String urlSuffix = WebApiClient.getURLSuffix();
        String urlEventId = "&eventid=" + eventId;
        String url = apiUrl + "/event/checkout" + urlSuffix + urlEventId + WebApiClient.getAuthParams(context);

        XLog.d("setCheckIn FALSE for " + eventId);

        try {
            String responseStr = WebApiClient.getRequest(url, null);
            if (responseStr != null && responseStr.length() > 0) {
                GsonBuilder builder = new GsonBuilder();
                Gson gson = builder.create();
                // No adapter is registered, so an empty array in place of the response object
                // fails to parse and ends in the catch.
                Type type = new TypeToken<Response<CheckOutResponse>>() {
                }.getType();
                Response<?> response = gson.fromJson(responseStr, type);
                // The cast relies on the TypeToken above; persist reads checkedOut right away, so
                // a reply without a response object throws here, ends in the catch and returns
                // null with no state change.
                persist(eventId, (CheckOutResponse) response.response, handler);

                return response;
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        return null;
    }

    private static void persist( final String eventId, final CheckOutResponse chOutResponse, Handler handler) {
        // checkedOut true becomes checked-in false, and a false flag from the server marks the
        // event as still checked in.
        XLog.d("setCheckIn for " + eventId + ":" + !chOutResponse.checkedOut);

        // Persist locally async
        handler.post(new Runnable() {
            @Override
            public void run() {
                Model.getInstance().getLiveCheckInUserState().getCheckInState(eventId).setLocalCheckInState(!chOutResponse.checkedOut, true);
                Model.getInstance().getLiveCheckInUserState().getCheckInState(eventId).setRemoteCheckInState(!chOutResponse.checkedOut, true);
            }
        });
    }

    /**
     * new Handler() binds to the calling thread's Looper, so that thread needs one, and it is
     * where persist's updates run.
     */
    public static final void doAsyncGet(final Context context, final String eventId, WebApiResponseTaskListener<Response<?>> listener) {
        final Handler handler = new Handler();
        WebApiResponseTask<Response<?>> task = new WebApiResponseTask<Response<?>>() {
            @Override
            public Response<?> getResponse() {
                return doGet(context, eventId, handler);
            }
        };
        task.registerListener(listener);
        task.execute();
    }

}
