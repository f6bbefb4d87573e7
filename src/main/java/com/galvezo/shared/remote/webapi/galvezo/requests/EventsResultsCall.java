/*
 * Requests event results for a fixed group and, when one is given, a single team. Both ids are
 * stored at construction and handed to the base class's query builder.
 */
package com.galvezo.shared.remote.webapi.galvezo.requests;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class EventsResultsCall extends EventsCallBase {

    private final String mEventsGroupId;
    private final String mEventsTeamId;

    /**
     * teamId may be null, which drops the team filter.
     */
    public EventsResultsCall(@NonNull String eventsGroupId, @Nullable String teamId){
        mEventsGroupId = eventsGroupId;
        mEventsTeamId = teamId;
    }

    @Override
    protected String getMethod(){
        return "/events/results";
    }

    @Override
    protected String getGroupId(){
        return mEventsGroupId;
    }
    @Override
    protected String getTeamId(){
        return mEventsTeamId;
    }
}
