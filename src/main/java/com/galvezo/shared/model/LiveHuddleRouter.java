package com.galvezo.shared.model;

import com.galvezo.shared.remote.webapi.galvezo.response.obj.HuddleMsg;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.HuddleSummary;
import com.galvezo.shared.util.XLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands live huddle messages and newly created huddles to whatever UI objects are observing them
 * right now.
 * <p/>
 * Message callbacks are keyed by huddle id, or by ALL_HUDDLE_IDS for every huddle. New huddle
 * callbacks are keyed by event id, or by ALL_EVENT_IDS for every event. All calls are expected on
 * the main thread.
 */
public class LiveHuddleRouter {

    /**
     * These keys share the maps with real huddle and event ids.
     */
    private static final String ALL_HUDDLE_IDS = "ALL_HUDDLE_IDS";
    private static final String ALL_EVENT_IDS = "ALL_EVENT_IDS";

    public interface NewHuddleMsgCallback {
        public void newMsgReceived(HuddleMsg huddleMsg);
    }

    public interface NewHuddleSummaryCallback {
        public void newHuddleReceived(HuddleSummary huddleSummary);
    }

    /**
     * Neither map is synchronized; every add, remove and route is expected on the main thread.
     */
    private Map<String, List<NewHuddleMsgCallback>> mMsgCallbacks = new HashMap<>();
    private Map<String, List<NewHuddleSummaryCallback>> mHuddleCallbacks = new HashMap<>();

    public void addMsgCallback(String huddleId, NewHuddleMsgCallback callback) {
        List<NewHuddleMsgCallback> callbacks = mMsgCallbacks.get(huddleId);
        if (callbacks == null) {
            callbacks = new ArrayList<>();
            mMsgCallbacks.put(huddleId, callbacks);
        }
        // Duplicates are not checked. A callback added twice under one id is called twice for each
        // message.
        callbacks.add(callback);
    }

    /**
     * Removes every callback registered under this huddle id.
     */
    public void removeMsgCallback(String huddleId) {
        // Also drops other observers registered under the same id.
        mMsgCallbacks.remove(huddleId);
    }

    public void addNewHuddleCallback(String eventId, NewHuddleSummaryCallback callback) {
        List<NewHuddleSummaryCallback> callbacks = mHuddleCallbacks.get(eventId);
        if (callbacks == null) {
            callbacks = new ArrayList<>();
            mHuddleCallbacks.put(eventId, callbacks);
        }
        callbacks.add(callback);
    }

    /**
     * Removes every callback registered under this event id.
     */
    public void removeHuddleCallback(String eventId) {
        mHuddleCallbacks.remove(eventId);
    }

    public boolean anyObserversForNewHuddles(String eventId) {
        List<NewHuddleSummaryCallback> callbacks = mHuddleCallbacks.get(eventId);
        return callbacks != null && !callbacks.isEmpty();
    }

    /**
     * Delivers the message to the callbacks for its huddle and to the ALL_HUDDLE_IDS callbacks.
     *
     * @return true only when a callback for this particular huddle (an open chat) took the
     * message; ALL_HUDDLE_IDS observers such as the huddle list still get it but leave it unread.
     */
    public boolean routeNewHuddleMsg(HuddleMsg huddleMsg) {
        XLog.d(huddleMsg.getHuddleId());
        // The huddle's own callbacks run before the ALL_HUDDLE_IDS ones, and only they decide the
        // return value.
        boolean huddleObserved = deliverMsg(huddleMsg.getHuddleId(), huddleMsg);
        deliverMsg(ALL_HUDDLE_IDS, huddleMsg);
        return huddleObserved;
    }

    /**
     * Delivers a newly created huddle to the callbacks for its event and to the ALL_EVENT_IDS
     * callbacks.
     *
     * @return true when at least one callback took it
     */
    public boolean routeNewHuddleMsg(HuddleSummary huddleSummary) {
        XLog.d(huddleSummary._id);
        // A huddle without an event id reaches only the ALL_EVENT_IDS callbacks.
        boolean eventObserved = huddleSummary.eventid != null && deliverHuddle(huddleSummary.eventid, huddleSummary);
        // Kept as a separate statement so ALL_EVENT_IDS callbacks run even when the event's own
        // callbacks already took the huddle.
        boolean allObserved = deliverHuddle(ALL_EVENT_IDS, huddleSummary);
        return eventObserved || allObserved;
    }

    private boolean deliverMsg(String key, HuddleMsg huddleMsg) {
        List<NewHuddleMsgCallback> callbacks = mMsgCallbacks.get(key);
        if (callbacks == null || callbacks.isEmpty()) {
            return false;
        }
        // copied so a callback can add or remove callbacks while this runs
        for (NewHuddleMsgCallback callback : new ArrayList<>(callbacks)) {
            callback.newMsgReceived(huddleMsg);
        }
        return true;
    }

    private boolean deliverHuddle(String key, HuddleSummary huddleSummary) {
        List<NewHuddleSummaryCallback> callbacks = mHuddleCallbacks.get(key);
        if (callbacks == null || callbacks.isEmpty()) {
            return false;
        }
        // Copied for the same reason as in deliverMsg.
        for (NewHuddleSummaryCallback callback : new ArrayList<>(callbacks)) {
            callback.newHuddleReceived(huddleSummary);
        }
        return true;
    }
}
