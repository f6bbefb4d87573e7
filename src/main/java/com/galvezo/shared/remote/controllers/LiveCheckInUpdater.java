/*
 * Subscribes to a Pusher channel of check-in updates and passes each update to the shared
 * LiveCheckInInfoRouter. connectAndStart builds the client, binds the connection and channel
 * callbacks, and then connects on a new thread. When the connection reports "disconnected" and no
 * disconnect was requested, a reconnect is scheduled 10 seconds later. disconnectOnWorker sets a
 * flag before disconnecting so that this reconnect does not happen, and the EventBus handler at
 * the end calls it when the app moves into the background.
 */
package com.galvezo.shared.remote.controllers;

import android.os.Handler;

import com.galvezo.shared.activities.helper.ActivityCounter;
import com.galvezo.shared.model.Model;
import com.galvezo.shared.remote.pusher.PusherConst;
import com.galvezo.shared.remote.pusher.lib.Pusher;
import com.galvezo.shared.remote.pusher.lib.PusherCallback;
import com.galvezo.shared.remote.pusher.lib.PusherChannel;
import com.galvezo.shared.util.XLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import org.json.JSONObject;

/**
 * <b>Gist:</b> This uses Pusher to get live data, and handles the live checkin data until the services ends.
 *
 */
public class LiveCheckInUpdater implements PusherConst {

    /**
     * 10000 ms, so a retry after an unexpected drop comes 10 seconds later.
     */
    private static final int PUSHER_RETRY_ON_FAILED_CONNECTION_MS = 10000;
    private static final String PUSHER_LIVE_CHECKIN_CHANNEL = "mobileCheckins";
    private static final String PUSHER_LIVE_CHECKIN_EVENT = "checkinUpdate";

    private Pusher mPusher;
    /**
     * Volatile because it is written on a worker thread and read from the connection callback and
     * the delayed runnable. Nothing resets it, so after one requested disconnect this instance
     * never retries automatically again.
     */
    private volatile boolean mHasDisconnectBeenRequested;


    //
    // Pusher callbacks
    //

    private PusherCallback mChannelCallbacks = new PusherCallback() {

        @Override
        public void onEvent(String event, JSONObject data,
                            String channel) {
            //handle the data and add to router

            GsonBuilder gsonBuilder = new GsonBuilder();
            // The adapter turns a non-object "user" value, such as an empty array, into null
            // instead of making parsing fail.
            gsonBuilder.registerTypeAdapter(CheckInEvent.User.class, new CheckInEvent.UserTypeAdapter());
            Gson gson = gsonBuilder.create();

            CheckInEvent checkInEvent = gson.fromJson(data.toString(), CheckInEvent.class);

            // The count is stored for every event, even when no usable user comes with it.
            Model.getInstance().getLiveCheckInInfoRouter().putCheckInCount(checkInEvent.eventid, checkInEvent.checkins, true);

            // A per-user check-in entry is recorded only when a user object with a name was
            // parsed.
            if(checkInEvent.user != null && checkInEvent.user.name != null)
                Model.getInstance().getLiveCheckInInfoRouter().putCheckInEvent(checkInEvent.eventid, checkInEvent.checkins,
                        checkInEvent.user.image, checkInEvent.user.name, checkInEvent.user.id.id);
        }
    };

    public PusherCallback mConnectionCallbacks = new PusherCallback() {

        @Override
        public void onEvent(String event, JSONObject data, String channel) {
            XLog.d("Received from connection: " + event);
            if (event.equals("disconnected")) {
                //if this disconnected was triggered from a call to this classes' disconnect method,
                //  then DO NOT try to reconnect
                if(!mHasDisconnectBeenRequested)
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again because a disconnect may have been requested during
                            // the 10-second wait.
                            if(!mHasDisconnectBeenRequested)
                                connectToPusherOnWorker();
                        }
                    }, PUSHER_RETRY_ON_FAILED_CONNECTION_MS);
            }
        }
    };

    public void connectAndStart(){
        mPusher = new Pusher("PUSHER_APP_KEY_PLACEHOLDER", "PUSHER_SECRET_PLACEHOLDER", null, true, null);
        // Callbacks are bound before connecting so that the first connection and channel events
        // are not missed.
        mPusher.connection().bindAll(mConnectionCallbacks);
        PusherChannel channel = mPusher.subscribe(PUSHER_LIVE_CHECKIN_CHANNEL);
        channel.bind(PUSHER_LIVE_CHECKIN_EVENT, mChannelCallbacks);

        connectToPusherOnWorker();
    }

    /**
     * Each call starts a new thread, including each scheduled retry.
     */
    private void connectToPusherOnWorker(){
        XLog.d();
        new Thread(){
            @Override
            public void run() {
                super.run();
                mPusher.connect();
            }
        }.start();
    }

    public void disconnectOnWorker() {
        XLog.d(this.toString());
        XLog.d(Thread.currentThread().toString());
        new Thread(new Runnable() {
            @Override
            public void run() {
                XLog.d(Thread.currentThread().toString());
                // Set before disconnect() so that the "disconnected" event it causes sees the flag
                // and schedules no retry.
                mHasDisconnectBeenRequested = true;
                if (mPusher != null)
                    mPusher.disconnect();
            }
        }).start();
    }


    /**
     * Gson fills these fields by matching the JSON keys "checkins", "eventid" and "user".
     */
    public static class CheckInEvent {
        public int checkins;
        public String eventid;

        public CheckInEvent.User user;

        public static class UserTypeAdapter extends TypeAdapter<User> {
            @Override
            public void write(JsonWriter jsonWriter, User user) throws IOException {
            }

            @Override
            public User read(JsonReader jsonReader) throws IOException {
                //we check if the read element is an object (user in pusher response may be "user":[] instead of "user":{...})
                // if it isn't, it is skipped and 'null' is returned instead of the Gson parsing thereby preventing any exceptions.
                if (jsonReader.peek() == JsonToken.BEGIN_OBJECT){
                    // This plain Gson has no adapter registered for User, so it parses the object
                    // with default field mapping rather than coming back into this adapter.
                    return new Gson().fromJson(jsonReader, User.class);
                } else {
                    jsonReader.skipValue();
                    return null;
                }
            }
        }

        public static class User {

            /**
             * The "_id" value is itself an object whose "$id" key holds the id string.
             */
            @SerializedName("_id")
            public Id id;

            public String name;
            public String image;

            public static class Id {
                @SerializedName("$id")
                public String id;
            }
        }
    }


    /**
     * greenrobot EventBus delivers onEventBackgroundThread on a background thread. Moving into the
     * background disconnects, which blocks retries for good, and unregisters this object so later
     * events are not received.
     */
    public void onEventBackgroundThread(ActivityCounter.ApplicationMovedIntoBackgroundEvent event){
        disconnectOnWorker();
        EventBus.getDefault().unregister(this);
    }
}
