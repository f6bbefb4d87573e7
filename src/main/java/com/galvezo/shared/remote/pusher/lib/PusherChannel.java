package com.galvezo.shared.remote.pusher.lib;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A subscribed channel; callbacks bound to an event name get that event's data. Binding and
 * delivery both happen on the main thread.
 */
public class PusherChannel {

    private final String mName;
    /**
     * Callbacks per event name, in binding order; binding the same callback twice makes it run
     * twice for each event.
     */
    private final Map<String, List<PusherCallback>> mCallbacks = new HashMap<String, List<PusherCallback>>();

    PusherChannel(String name) {
        mName = name;
    }

    public void bind(String eventName, PusherCallback callback) {
        List<PusherCallback> callbacks = mCallbacks.get(eventName);
        if (callbacks == null) {
            callbacks = new ArrayList<PusherCallback>();
            mCallbacks.put(eventName, callbacks);
        }
        callbacks.add(callback);
    }

    String getName() {
        return mName;
    }

    void dispatch(String eventName, JSONObject data) {
        // An event with no bound callbacks is dropped without error.
        List<PusherCallback> callbacks = mCallbacks.get(eventName);
        if (callbacks != null) {
            for (PusherCallback callback : callbacks) {
                callback.onEvent(eventName, data, mName);
            }
        }
    }
}
