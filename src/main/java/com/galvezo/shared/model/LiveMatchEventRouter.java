package com.galvezo.shared.model;

import com.galvezo.shared.remote.webapi.galvezo.response.obj.InGameEvent;

import de.greenrobot.event.EventBus;

/**
 * Hands in-game events from the live channel to whatever screen is listening. Listeners
 * subscribe on the default EventBus for InGameEvent (e.g. onEventMainThread(InGameEvent)); events
 * are for every live event, so a listener filters by mEventId.
 */
public class LiveMatchEventRouter {

    public void notifyListenerOfInGameEvent(InGameEvent inGameEvent) {
        // Delivered to every InGameEvent subscriber. With no subscriber the event is lost.
        EventBus.getDefault().post(inGameEvent);
    }
}
