/*
 * Callback with the current row count when a paged list first shows a new last row.
 */
package com.galvezo.shared.ui.view.widgets;

public interface PagedListCallback {
    void firstTimeEndOfListReached(int numEntries);
}
