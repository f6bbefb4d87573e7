/*
 * Lists upcoming events for one event group, optionally narrowed to a team, as a paged
 * RootEventCardsFragment. newInstance stores both ids in the arguments, and doWebCall reads them
 * to build the request.
 */
package com.galvezo.shared.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.galvezo.legacy.library.model.EventItem;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.remote.webapi.galvezo.requests.EventsByEventsGroupCall;

public class UpcomingEventsByGroupIdFragment extends RootEventCardsFragment {

    private static final String BUNDLE_GROUP_ID = "BUNDLE_GROUP_ID";
    private static final String BUNDLE_TEAM_ID = "BUNDLE_TEAM_ID";

    /**
     * A null groupId fails here at build time rather than later in the first web call; teamIdIfAny
     * is stored only when it is non-null.
     */
    public static Fragment newInstance(@NonNull String groupId, @Nullable String teamIdIfAny) {
        if (groupId == null) {
            throw new RuntimeException("groupId cannot be null here");
        }
        Fragment fragment = new UpcomingEventsByGroupIdFragment();
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_GROUP_ID, groupId);
        if (teamIdIfAny != null) {
            bundle.putString(BUNDLE_TEAM_ID, teamIdIfAny);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override protected void doWebCall(WebApiResponseTaskListener<EventItem[]> resultsListener, int offset) {
        String groupId = getArguments().getString(BUNDLE_GROUP_ID);
        // Absent when no team was given. In that case a null team id goes to the request, so it
        // covers the whole group.
        String teamId = getArguments().getString(BUNDLE_TEAM_ID);
        // Guards arguments that were set without newInstance.
        if (groupId == null) {
            throw new RuntimeException("groupId cannot be null here");
        }
        doAsyncGet(new EventsByEventsGroupCall(groupId, teamId), offset, resultsListener);
    }

    @Override protected String getEmptyDataTitle() {
        return "No Upcoming Events";
    }

    @Override protected String getEmptyDataDetail() {
        return "";
    }

    /**
     * True, so the base class may ask for further pages with growing offsets.
     */
    @Override protected boolean hasPagedData() {
        return true;
    }
}
