/*
 * Listens on the current user's Pusher channel for new chat groups and group messages. Each
 * payload is parsed with Gson, and the resulting HuddleSummary or PrivateHuddleMsg objects go to
 * EventsCallback on the Handler of the thread that last connected. connectAndStart has no repeat
 * guard: each call replaces mPusher and the callback. mHasDisconnectBeenRequested starts false and
 * only disconnect() sets it. Until then, each unrequested disconnect schedules a reconnect ten
 * seconds later; after it, none are retried.
 */
package com.galvezo.shared.remote.pusher.galvezo;

import android.os.Handler;

import com.galvezo.legacy.library.util.SharedPreferencesUtil;
import com.galvezo.shared.remote.pusher.PusherConst;
import com.galvezo.shared.remote.pusher.lib.Pusher;
import com.galvezo.shared.remote.pusher.lib.PusherCallback;
import com.galvezo.shared.remote.pusher.lib.PusherChannel;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.HuddleMsg;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.HuddleSummary;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.PrivateHuddleMsg;
import com.galvezo.shared.util.XLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class PusherHuddleUserChannel implements PusherConst {

    /**
     * 10 * 1000 = 10,000 ms wait before a reconnect attempt.
     */
    private static final int PUSHER_RETRY_ON_FAILED_CONNECTION_MS   = 10 * 1000;

    /**
     * The user's Galvezo id from shared preferences is appended; the galvezoId argument is not
     * used.
     */
    private static final String PUSHER_LIVE_HUDDLE_CHANNEL  = "user_";
    private static final String PUSHER_EVENT_NEW_CHAT_GROUP = "newChatGroup";
    private static final String PUSHER_EVENT_NEW_GROUP_MSG  = "groupMessage";

    /**
     * volatile so the write in disconnect() is seen by the threads that run the connection
     * callback and the delayed retry.
     */
    private volatile boolean mHasDisconnectBeenRequested = false;
    private Pusher mPusher;
    private EventsCallback mEventsCallback;
    /**
     * Set on each connect; the thread that created it runs every EventsCallback call.
     */
    private Handler mCallingThreadHandler;

    //Connection events from Pusher; reconnects after an unrequested disconnect
    public PusherCallback mConnectionCallbacks = new PusherCallback() {
        public void onEvent(String eventName, final JSONObject eventData, String channelName)
        {
            XLog.d("Received from connection: "+eventName);
            //Any event/message received from Pusher about the connection

            if(eventName.equals("disconnected")) {
                if(mHasDisconnectBeenRequested == false) {
                    // Attaches to the Looper of the thread delivering the event; the retry and its
                    // new Handler run there.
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
            XLog.d("Received\nEvent: "+eventName+"\nChannel: "+channelName);

            try {
                // toString(3) indents nested values by three spaces; a JSONException here is only
                // printed, and dispatch goes on.
                XLog.d(eventData.toString(3));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // A default Gson is built per event and is also used later inside the message
            // Runnable.
            GsonBuilder gsonBuilder = new GsonBuilder();
            Gson gson = gsonBuilder.create();

            if(eventName.equals(PUSHER_EVENT_NEW_CHAT_GROUP)) {
                final HuddleSummary huddleSummary = gson.fromJson(eventData.toString(), HuddleSummary.class);
                // Gson leaves fields that are absent from the JSON null, so a summary without
                // initMessage is dropped without a log.
                if(huddleSummary.initMessage != null) {
                    mCallingThreadHandler.post(new Runnable() {
                        public void run()
                        {
                            mEventsCallback.newHuddleSummaryReceivedViaPusher(huddleSummary);
                        }
                    });
                }
            }
            else if(eventName.equals(PUSHER_EVENT_NEW_GROUP_MSG)) {
                // The message is parsed inside the Runnable, on the connecting thread, so a Gson
                // parse error is thrown there rather than here.
                mCallingThreadHandler.post(new Runnable() {
                    public void run()
                    {
                        PrivateHuddleMsg huddleMsg = gson.fromJson(eventData.toString(), PrivateHuddleMsg.class);
                        mEventsCallback.newHuddleMsgReceivedViaPusher(huddleMsg);
                    }
                });
            }
            else {
                XLog.w("was not expecting this event:" + eventName);
            }

        }
    };

    /**
     * Each call builds a new Pusher and replaces mPusher and mEventsCallback, so disconnect() acts
     * on the latest one only.
     */
    public void connectAndStart(final String galvezoId, final EventsCallback eventsCallback)
    {
        XLog.d();
        mEventsCallback     =   eventsCallback;
        mPusher             = new Pusher(PUSHER_API_KEY, PUSHER_API_SECRET, null, true, null);
        mPusher.connection().bindAll(mConnectionCallbacks);

        // With a stored id of "abc", the channel is "user_abc".
        String channel      = PUSHER_LIVE_HUDDLE_CHANNEL + SharedPreferencesUtil.getGalvezoId();
        XLog.d("connecting to channel:"+channel);
        PusherChannel myChannel = mPusher.subscribe(channel);

        // Both bindings are in place before the worker connects.
        myChannel.bind(PUSHER_EVENT_NEW_CHAT_GROUP, mChannelCallbacks);
        myChannel.bind(PUSHER_EVENT_NEW_GROUP_MSG,  mChannelCallbacks);

        connectToPusherOnWorker();
    }

    public interface EventsCallback {
        void newHuddleMsgReceivedViaPusher(HuddleMsg huddleMsg);
        void newHuddleSummaryReceivedViaPusher(HuddleSummary huddleSummary);
    }

    public void disconnect() {
        XLog.d(toString());
        // Disconnects on the calling thread, unlike the other channel classes, and throws if
        // connectAndStart never ran. The flag is set first, so the "disconnected" that follows is
        // not retried.
        mHasDisconnectBeenRequested = true;
        mPusher.disconnect();
    }

    private void connectToPusherOnWorker() {
        XLog.d(toString());
        // Recreated on every connect and retry; the connecting thread needs a Looper.
        mCallingThreadHandler = new Handler();


        new Thread() {
            @Override
            public void run() {
                super.run();
                // mPusher is read when the worker runs, so the instance connected is whichever one
                // is current at that moment.
                mPusher.connect();
            }
        }.start();
    }


}
