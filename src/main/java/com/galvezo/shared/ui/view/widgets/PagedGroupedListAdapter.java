/*
 * Grouped-list version of the end-of-list trigger. The last-position check and callback match
 * PagedBaseAdapter, but rows are built by GroupedListAdapter.getView. Here getView is not final,
 * so subclasses can override it.
 */
package com.galvezo.shared.ui.view.widgets;

import android.view.View;
import android.view.ViewGroup;

/**
 * Grouped list with callback when the scroll reaches the end of the list.
 */
public abstract class PagedGroupedListAdapter extends GroupedListAdapter implements PagedListCallback {

    /**
     * Starts at 0, so a single-row list never fires the callback.
     */
    private int mLastEndOfListCallbackPosition = 0;


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if ( (position == (getCount() - 1)) && (position != mLastEndOfListCallbackPosition) ) {
            mLastEndOfListCallbackPosition = position;
            firstTimeEndOfListReached(getCount());
        }
        return super.getView(position, convertView, parent);
    }

    @Override
    public abstract void firstTimeEndOfListReached(int numEntries);
}
