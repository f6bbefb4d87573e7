package com.galvezo.shared.remote.pusher.lib;

import org.json.JSONObject;

/**
 * Receives Pusher events on the main thread.
 * <p/>
 * For a channel binding, eventName is the event and channelName the channel it came on. For a
 * connection binding (Pusher.connection().bindAll), eventName is "connected" or "disconnected"
 * and channelName is null.
 */
public interface PusherCallback {
    /**
     * The event name is passed back, so one callback can be bound to several events and still tell
     * them apart.
     */
    void onEvent(String eventName, JSONObject data, String channelName);
}
