/*
 * Lists the user's checked-in events as paged event cards, fetched through the user check-ins call
 * starting at the given offset.
 */
package com.galvezo.shared.fragments;

import com.galvezo.legacy.library.model.EventItem;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.remote.webapi.galvezo.requests.UserCheckInsCall;

public class MyCheckInsEventsFragment extends RootEventCardsFragment {

    @Override
    protected void doWebCall(WebApiResponseTaskListener<EventItem[]> listener, int offset) {
        doAsyncGet(new UserCheckInsCall(), offset, listener);
    }

    @Override
    protected String getEmptyDataTitle() {
        return "No Check-Ins To Show";
    }

    @Override
    protected String getEmptyDataDetail() {
        return "You have not checked into any events yet!";
    }

    @Override
    protected boolean hasPagedData() {
        return true;
    }

    /**
     * Checking out of an event here removes its card, since this list holds only checked-in
     * events.
     */
    @Override
    public boolean shouldRemoveFromListOnCheckout() {
        return true;
    }
}
