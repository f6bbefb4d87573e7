/*
 * Subscribes to a per-event Pusher channel and turns its three event names into EventsCallback
 * calls about hosted huddle counts and status. connectAndStart builds a Pusher, binds connection
 * and channel callbacks, then connects on a worker thread. Payloads are parsed on the thread
 * Pusher calls back on, and results are posted to the Handler of the thread that last connected.
 * mHasDisconnectBeenRequested is shared by all paths: connectAndStart and disconnectOnWorker must
 * alternate, and while the flag is false an unrequested disconnect schedules a reconnect ten
 * seconds later.
 */
package com.galvezo.shared.remote.pusher.galvezo;

import android.os.Handler;

import com.galvezo.shared.remote.pusher.PusherConst;
import com.galvezo.shared.remote.pusher.lib.Pusher;
import com.galvezo.shared.remote.pusher.lib.PusherCallback;
import com.galvezo.shared.remote.pusher.lib.PusherChannel;
import com.galvezo.shared.util.XLog;

import org.json.JSONException;
import org.json.JSONObject;

public class PusherEventCountChannel implements PusherConst {

    /**
     * 10 * 1000 = 10,000 ms, the wait between an unrequested disconnect and the next connect
     * attempt.
     */
    private static final int PUSHER_RETRY_ON_FAILED_CONNECTION_MS   = 10 * 1000;

    /**
     * The event id is appended, so eventId "42" subscribes to "event_42".
     */
    private static final String PUSHER_LIVE_HUDDLE_COUNT_CHANNEL    = "event_";

    private static final String PUSHER_EVENT_NEW_HOSTED_HUDDLE      = "new-hosted-huddle";
    private static final String PUSHER_EVENT_HOSTED_HUDDLE_REMOVED  = "remove-hosted-huddle";
    private static final String PUSHER_EVENT_STATUS_UPDATE          = "status-update";

    /**
     * Starts true so the first connectAndStart passes its guard; false means a connection is open
     * or pending, and only then are disconnects retried.
     */
    private boolean mHasDisconnectBeenRequested = true;
    private Pusher mPusher;
    private EventsCallback mEventsCallback;
    /**
     * Bound to the thread that ran the latest connectToPusherOnWorker; every callback result is
     * posted here.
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
                    // new Handler() attaches to the Looper of the thread delivering this event, so
                    // that thread must have one, and the retry runs there.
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
            // eventData is dereferenced here, so a null payload throws before any dispatch.
            XLog.d("Received\nEvent: "+eventName+"\nChannel: "+channelName+"\nScoreData: " + eventData.toString());

            try {
                XLog.d(eventData.toString(3));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if(eventName.equals(PUSHER_EVENT_NEW_HOSTED_HUDDLE)) {
                try {
                    // The payload is copied by reparsing its text. A payload without "count" is
                    // dropped without a log. getInt accepts a number or a numeric string, so
                    // {"count":"5"} gives 5, while a non-numeric value throws JSONException and
                    // the event is dropped.
                    JSONObject json = new JSONObject(eventData.toString());
                    if(json.has("count")) {
                        final int count = json.getInt("count");
                        // count is held in a final local so the Runnable can use it; the callback
                        // runs on the connecting thread, not on Pusher's.
                        mCallingThreadHandler.post(new Runnable() {
                            public void run() {
                                mEventsCallback.newHostedHuddle(count);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if(eventName.equals(PUSHER_EVENT_HOSTED_HUDDLE_REMOVED)) {
                try {
                    JSONObject json = new JSONObject(eventData.toString());
                    if(json.has("count")) {
                        final int count = json.getInt("count");
                        mCallingThreadHandler.post(new Runnable() {
                            public void run() {
                                mEventsCallback.hostedHuddleRemoved(count);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if(eventName.equals(PUSHER_EVENT_STATUS_UPDATE)) {
                try {
                    JSONObject json = new JSONObject(eventData.toString());
                    // Without a "status" key nothing is posted.
                    if(json.has("status")) {
                        final String status = json.getString("status");
                        mCallingThreadHandler.post(new Runnable() {
                            public void run() {
                                mEventsCallback.newStatus(status);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else {
                XLog.w("was not expecting this event:" + eventName);
            }

        }
    };

    public void connectAndStart(String eventId, final EventsCallback eventsCallback)
    {
        // A false flag means a previous start has not been followed by disconnectOnWorker.
        if(mHasDisconnectBeenRequested == false) {
            throw new RuntimeException("you have called connectAndStart twice without calling disconnectOnWorker() in between - there is no need to do this as you are already connected / a connect is already pending");
        }
        // Cleared before connecting so a "disconnected" during the first attempt is retried.
        mHasDisconnectBeenRequested = false;
        mEventsCallback =   eventsCallback;
        mPusher = new Pusher(PUSHER_API_KEY, PUSHER_API_SECRET, null, true, null);
        mPusher.connection().bindAll(mConnectionCallbacks);
        String channel = PUSHER_LIVE_HUDDLE_COUNT_CHANNEL + eventId;
        XLog.d("connecting to channel:"+channel);
        // The channel and its three bindings are in place before connectToPusherOnWorker starts
        // the connection.
        PusherChannel myChannel = mPusher.subscribe(channel);
        myChannel.bind(PUSHER_EVENT_NEW_HOSTED_HUDDLE,      mChannelCallbacks);
        myChannel.bind(PUSHER_EVENT_HOSTED_HUDDLE_REMOVED,  mChannelCallbacks);
        myChannel.bind(PUSHER_EVENT_STATUS_UPDATE,          mChannelCallbacks);

        connectToPusherOnWorker();
    }

    public interface EventsCallback {
        void newHostedHuddle(int count); //new hosted huddle added
        void hostedHuddleRemoved(int count); //hosted huddle removed
        void newStatus(String status); //status changed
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
        // Setting the flag stops pending and later reconnects and lets connectAndStart run again.
        // A prior connectAndStart is required, since the worker calls disconnect on the saved
        // instance.
        mHasDisconnectBeenRequested = true;
    }

    private void connectToPusherOnWorker() {
        XLog.d(toString());
        // Recreated on every connect, retries included, so results go to whichever thread
        // connected last; that thread needs a Looper.
        mCallingThreadHandler = new Handler();

        new Thread() {
            @Override
            public void run() {
                super.run();
                // mPusher is read when the worker runs, not when the thread was started.
                mPusher.connect();
            }
        }.start();
    }

}
