/*
 * Subclasses render rows in getViewDelegate, because getView is final. getView asks for more data
 * before delegating: when the last row is requested at a position not seen before, it calls
 * firstTimeEndOfListReached with the current row count.
 */
package com.galvezo.shared.ui.view.widgets;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapter with a callback when the scroll reaches the end of the list.
 */
public abstract class PagedBaseAdapter extends BaseAdapter implements PagedListCallback {

    /**
     * This is the last row position that fired the callback. It starts at 0, so a list whose only
     * row is position 0 never triggers it.
     */
    private int mLastEndOfListCallbackPosition = 0;

    public abstract View getViewDelegate(int position, View convertView, ViewGroup parent);

    @Override
    public abstract void firstTimeEndOfListReached(int numEntries);

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // With 20 rows, showing position 19 fires the callback with 20 and stores 19. Redrawing
        // row 19 does not fire it again. Once the list grows to 40 rows, position 39 fires it.
        if ( (position == (getCount() - 1)) && (position != mLastEndOfListCallbackPosition) ) {
            mLastEndOfListCallbackPosition = position;
            firstTimeEndOfListReached(getCount());
        }
        return getViewDelegate(position, convertView, parent);
    }
}
