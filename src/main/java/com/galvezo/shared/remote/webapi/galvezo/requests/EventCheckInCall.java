/*
 * Checks the user in to an event through /event/checkin and copies the outcome into the shared
 * Model's check-in state. doGet makes the request on the calling thread and posts the local and
 * remote state update through the given Handler; doAsyncGet creates that Handler on its own thread
 * before the task runs. The reply is parsed as a Response wrapping a CheckInResponse, using a
 * custom adapter because the server may send an empty array instead of the object. Success or an
 * "already checked in" error marks the event checked in, an exception marks it not checked in, and
 * any other error changes nothing.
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
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;

public class EventCheckInCall {

    /**
     * Registered for CheckInResponse, so inside a Response wrapper it handles just the value of
     * the response field.
     */
    public static class CheckInResponseTypeAdapter extends TypeAdapter<CheckInResponse> {
        /**
         * Serialising writes nothing; the adapter is only registered on a Gson used for parsing.
         */
        @Override
        public void write(JsonWriter out, CheckInResponse value) throws IOException {

        }

        @Override
        public CheckInResponse read(JsonReader in) throws IOException {
            // an empty array is read as no response
            if (in.peek() == JsonToken.BEGIN_ARRAY) {
                // The empty array is consumed so the reader moves past it; leaving it unread would
                // leave the enclosing object's parse stuck on that token.
                in.beginArray();
                in.endArray();
                return null;
            } else {
                // Any other token is parsed as the check-in result with a plain Gson, without this
                // adapter.
                return new Gson().fromJson(in, CheckInResponse.class);
            }
        }
    }

    public static class CheckInResponse {
        @SerializedName("checked-in")
        public boolean checkedIn;
        @SerializedName("eventId")
        public String eventId;
    }

    public static Response<?> doGet(final Context context, final String eventId, Handler handler) {
        String apiUrl = AppController.getInstance().getApiUrl();
        String urlSuffix = WebApiClient.getURLSuffix();
        String urlEventId = "&eventid=" + eventId;
        String url = apiUrl + "/event/checkin" + urlSuffix + urlEventId + WebApiClient.getAuthParams(context);

        XLog.d("setCheckIn TRUE for " + eventId);

        try {
            String responseStr = WebApiClient.getRequest(url, null);
            if ((responseStr != null) && (responseStr.length() > 0)) {
                GsonBuilder builder = new GsonBuilder();
                builder.registerTypeAdapter(CheckInResponse.class, new CheckInResponseTypeAdapter());
                Gson gson = builder.create();
                Type type = new TypeToken<Response<CheckInResponse>>() {
                }.getType();
                Response<?> response = gson.fromJson(responseStr, type);
                // A reply with no error field counts as success even when its response was an
                // empty array and parsed to null.
                if (response.error == null) {
                    persist(eventId, true, handler);
                } else {
                    XLog.w(response.error);

                    // Compared against the exact server message; any other wording skips the local
                    // update.
                    if( response.error.equals( "Already checked in to this event" ) ) {
                        persist(eventId, true, handler); // this will fix any possible incorrect 'IsCheckedIn' flag set
                    }
                }

                return response;
            }
        } catch (Exception e) {

            e.printStackTrace();
            // Any exception, including a parse failure, records the event as not checked in, both
            // locally and remotely, and the method returns null.
            persist(eventId, false, handler);
        }
        // Also reached for a null or empty body, which changes no state and returns nothing to the
        // caller.
        return null;
    }

    /**
     * The two setters run later on the Handler's thread, possibly after doGet has returned; both
     * receive the same value so the local and remote states agree.
     */
    private static void persist( final String eventId, final boolean checkedIn, Handler handler) {
        XLog.d("setCheckIn for " + eventId + ":" + checkedIn);

        // Persist locally async
        handler.post(new Runnable() {
            @Override
            public void run() {
                Model.getInstance().getLiveCheckInUserState().getCheckInState(eventId).setLocalCheckInState(checkedIn, true);
                Model.getInstance().getLiveCheckInUserState().getCheckInState(eventId).setRemoteCheckInState(checkedIn, true);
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
