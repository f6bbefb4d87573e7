package com.galvezo.shared.ui.view.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * List that shows the rows of a GroupedListAdapter: each group heading followed by that group's
 * children.
 */
public class GroupedListView extends ListView {

    /**
     * This class adds nothing to ListView; the grouping lives in the adapter. The three
     * constructors let layouts inflate it.
     */
    public GroupedListView(Context context) {
        super(context);
    }

    public GroupedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GroupedListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
