/*
 * Feeds RootEventCardsFragment a trending-events request, an empty-state title and no paging.
 */
package com.galvezo.shared.fragments;

import com.galvezo.legacy.library.model.EventItem;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.remote.webapi.galvezo.requests.EventsTrendingCall;

public class TrendingEventsFragment extends RootEventCardsFragment {

    /**
     * The base class supplies the offset; the call and listener go to its doAsyncGet.
     */
    @Override protected void doWebCall(WebApiResponseTaskListener<EventItem[]> resultsListener, int offset) {
       doAsyncGet(new EventsTrendingCall(), offset, resultsListener);
    }

    @Override protected String getEmptyDataTitle() {
        return "No Trending Events";
    }

    @Override protected String getEmptyDataDetail() {
        return "";
    }
    
    /**
     * False, so only the first result page is used.
     */
    @Override protected boolean hasPagedData() {
        return false;
    }
}
