/*
 * Sets up the shared events request for the /events/by-eventgroup path with a required group id
 * and an optional team id. Both are fixed at construction and handed to EventsCallBase through its
 * overridden getters.
 */
package com.galvezo.shared.remote.webapi.galvezo.requests;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class EventsByEventsGroupCall extends EventsCallBase {

    private final String mEventsGroupId;
    /**
     * Null when no team id was given.
     */
    private final String mEventsTeamId;

    public EventsByEventsGroupCall(@NonNull String eventsGroupId, @Nullable String teamId) {
        this.mEventsGroupId = eventsGroupId;
        this.mEventsTeamId = teamId;
    }

    @Override
    protected String getMethod() {
        return "/events/by-eventgroup";
    }

    @Override
    protected String getGroupId() {
        return mEventsGroupId;
    }

    @Override
    protected String getTeamId() {
        return mEventsTeamId;
    }
}
