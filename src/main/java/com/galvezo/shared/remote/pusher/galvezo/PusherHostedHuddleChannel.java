/*
 * Listens on a per-huddle Pusher channel. "message" payloads become HostedHuddleMsg objects
 * through Gson, and "remove-message" payloads yield a message id; each result is passed to
 * EventsCallback on the Handler of the thread that last connected. Messages with no origin id, or
 * whose origin id equals this device's uuid from Model, are dropped. connectAndStart and
 * disconnectOnWorker must alternate. While mHasDisconnectBeenRequested is false, an unrequested
 * disconnect is retried after ten seconds.
 */
package com.galvezo.shared.remote.pusher.galvezo;

import android.os.Handler;

import com.galvezo.shared.model.Model;
import com.galvezo.shared.remote.pusher.PusherConst;
import com.galvezo.shared.remote.pusher.lib.Pusher;
import com.galvezo.shared.remote.pusher.lib.PusherCallback;
import com.galvezo.shared.remote.pusher.lib.PusherChannel;
import com.galvezo.shared.remote.webapi.galvezo.response.HostedHuddleMsg;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.HuddleMsg;
import com.galvezo.shared.util.XLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for new and removed messages on a hosted huddle's channel.
 */
public class PusherHostedHuddleChannel implements PusherConst {

    /**
     * 10,000 ms between an unrequested disconnect and the reconnect attempt.
     */
    private static final int PUSHER_RETRY_ON_FAILED_CONNECTION_MS   = 10 * 1000;

    /**
     * huddleId is appended, e.g. "huddle_7".
     */
    private static final String PUSHER_LIVE_HUDDLE_CHANNEL  = "huddle_";
    private static final String PUSHER_EVENT_MESSAGE        = "message";
    private static final String PUSHER_EVENT_REMOVE_MESSAGE = "remove-message";

    /**
     * Starts true so the first connectAndStart passes; while false, disconnects are retried.
     */
    private boolean mHasDisconnectBeenRequested = true;
    private Pusher mPusher;
    private EventsCallback mEventsCallback;
    private Handler mCallingThreadHandler;

    //Connection events from Pusher; reconnects after an unrequested disconnect
    public PusherCallback mConnectionCallbacks = new PusherCallback() {
        public void onEvent(String eventName, final JSONObject eventData, String channelName)
        {
            XLog.d("Received from connection: "+eventName);
            //Any event/message received from Pusher about the connection

            if(eventName.equals("disconnected")) {
                if(mHasDisconnectBeenRequested == false) {
                    // The Handler attaches to the Looper of the thread delivering this event, and
                    // that thread runs the retry.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run()
                        {
                            // A disconnect asked for during the delay cancels the retry.
                            if(mHasDisconnectBeenRequested == false) {
                                connectToPusherOnWorker();
                            }
                        }
                    }, PUSHER_RETRY_ON_FAILED_CONNECTION_MS);
                }
            }
        }
    };

    //Data received from Pusher on the subscribed channel
    private PusherCallback mChannelCallbacks = new PusherCallback() {
        @Override
        public void onEvent(String eventName, final JSONObject eventData, String channelName)
        {
            XLog.d("Received\nEvent: "+eventName+"\nChannel: "+channelName+"\nScoreData: " + eventData.toString());

            try {
                XLog.d(eventData.toString(3));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // A default-configured Gson is built for every event.
            GsonBuilder gsonBuilder = new GsonBuilder();
            Gson gson = gsonBuilder.create();

            if(eventName.equals(PUSHER_EVENT_MESSAGE)) {
                // Gson fills HostedHuddleMsg fields by matching JSON names; its
                // JsonSyntaxException is unchecked and is not caught in this method.
                final HostedHuddleMsg hostedHuddleMsg = gson.fromJson(eventData.toString(), HostedHuddleMsg.class);
                // The null check comes first so equals is never called on null.
                if(hostedHuddleMsg.getOriginId() == null) {
                    XLog.w("no origin id so dropping msg");
                }
                else if(hostedHuddleMsg.getOriginId().equals(Model.getInstance().getUuid())){
                    XLog.i("msg came from this device - dropping");
                }
                else{
                    mCallingThreadHandler.post(new Runnable() {
                        public void run() {
                            mEventsCallback.newHuddleMsgReceived(hostedHuddleMsg);
                        }
                    });
                }
            }
            else if(eventName.equals(PUSHER_EVENT_REMOVE_MESSAGE)) {
                // Unlike "message", parsing happens inside the Runnable, on the connecting thread.
                // optString yields "" when "id" is absent, so removeMsg can receive an empty
                // string; {"id":"abc"} gives "abc".
                mCallingThreadHandler.post(new Runnable() {
                    public void run() {
                        JSONObject json = null;
                        try {
                            json = new JSONObject(eventData.toString());
                            String msgId = json.optString("id", "");
                            mEventsCallback.removeMsg(msgId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
            else {
                XLog.w("was not expecting this event:" + eventName);
            }

        }
    };

    public void connectAndStart(String huddleId, final EventsCallback eventsCallback)
    {
        // Throws if a previous start was not followed by disconnectOnWorker.
        if(mHasDisconnectBeenRequested == false) {
            throw new RuntimeException("you have called connectAndStart twice without calling disconnectOnWorker() in between - there is no need to do this as you are already connected / a connect is already pending");
        }
        // Cleared before connecting so disconnects during the first attempt are retried.
        mHasDisconnectBeenRequested = false;
        mEventsCallback =   eventsCallback;
        mPusher = new Pusher(PUSHER_API_KEY, PUSHER_API_SECRET, null, true, null);
        mPusher.connection().bindAll(mConnectionCallbacks);
        String channel = PUSHER_LIVE_HUDDLE_CHANNEL + huddleId;
        XLog.d("connecting to channel:" + channel);
        // Both bindings exist before connectToPusherOnWorker starts the connection.
        PusherChannel myChannel = mPusher.subscribe(channel);
        myChannel.bind(PUSHER_EVENT_MESSAGE,        mChannelCallbacks);
        myChannel.bind(PUSHER_EVENT_REMOVE_MESSAGE, mChannelCallbacks);

        connectToPusherOnWorker();
    }

    public interface EventsCallback {
        /**
         * Receives the HostedHuddleMsg parsed from "message", typed as HuddleMsg.
         */
        void newHuddleMsgReceived(HuddleMsg hostedHuddleMsg);
        /**
         * id is the payload's "id" field, or "" if it is absent.
         */
        void removeMsg(String id);
    }

    public void disconnectOnWorker() {
        XLog.d(toString());
        // The connection open now is the one closed, even if a new start replaces mPusher before
        // the worker runs.
        final Pusher pusher = mPusher;
        new Thread() { // disconnect off the calling thread
            @Override
            public void run() {
                super.run();
                pusher.disconnect();
            }
        }.start();
        // Stops pending and later reconnects and lets connectAndStart run again; a prior
        // connectAndStart is needed so the saved pusher is set.
        mHasDisconnectBeenRequested = true;
    }

    private void connectToPusherOnWorker() {
        XLog.d(toString());
        // Recreated on every connect, retries included; the connecting thread must have a Looper,
        // and it receives all callbacks.
        mCallingThreadHandler = new Handler();

        new Thread() {
            @Override
            public void run() {
                super.run();
                // Reads mPusher when the worker runs.
                mPusher.connect();
            }
        }.start();
    }


}
