package com.galvezo.shared.ui.view.widgets;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Flattens groups into list rows: each group takes one heading row followed by one row per
 * child. For example groups of sizes 2 and 1 give the rows heading 0, child 0-0, child 0-1,
 * heading 1, child 1-0.
 * <p/>
 * A recycled row is handed to getGroupView or getChildView only when its id matches
 * getGroupViewId or getChildViewId; otherwise they get null and inflate a new row.
 */
public abstract class GroupedListAdapter extends BaseAdapter {

    private static final int VIEW_TYPE_GROUP = 0;
    private static final int VIEW_TYPE_CHILD = 1;

    protected abstract int getGroupCount();

    protected abstract int getGroupSize(int groupPosition);

    protected abstract View getGroupView(int groupPosition, View convertView, ViewGroup parent);

    protected abstract View getChildView(int groupPosition, int childPosition, View convertView,
                                         ViewGroup parent);

    /**
     * The id of the root view that getGroupView returns.
     */
    protected abstract int getGroupViewId();

    /**
     * The id of the root view that getChildView returns.
     */
    protected abstract int getChildViewId();

    /**
     * Called with list rows that are going away so they can drop any observers they registered.
     * The view may be any row of the list, or a header or footer.
     */
    public abstract void doObserverCleanUp(View view);

    @Override
    public int getCount() {
        int count = 0;
        for (int group = 0; group < getGroupCount(); group++) {
            // Each group adds one heading row, so sizes 2 and 1 give 3 + 2 = 5 rows. A group of
            // size 0 still gets its heading.
            count += 1 + getGroupSize(group);
        }
        return count;
    }

    /**
     * Rows carry no item object; subclasses reach their data through the group and child
     * positions.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change whenever rows are added or removed above.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // ListView requires type values below this count, so the two VIEW_TYPE constants must stay
        // 0 and 1.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // locate walks the groups from the start, so each call takes time linear in the group
        // count.
        return (locate(position)[1] < 0) ? VIEW_TYPE_GROUP : VIEW_TYPE_CHILD;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] groupAndChild = locate(position);
        if (groupAndChild[1] < 0) {
            return getGroupView(groupAndChild[0], reusable(convertView, getGroupViewId()), parent);
        }
        return getChildView(groupAndChild[0], groupAndChild[1],
                reusable(convertView, getChildViewId()), parent);
    }

    private static View reusable(View convertView, int wantedId) {
        // A null row, or one whose root id differs, makes the subclass inflate a fresh row.
        return (convertView != null && convertView.getId() == wantedId) ? convertView : null;
    }

    /**
     * Returns {groupPosition, childPosition} for a list position, with childPosition -1 for the
     * group's heading row.
     */
    private int[] locate(int position) {
        int remaining = position;
        for (int group = 0; group < getGroupCount(); group++) {
            // With sizes 2 and 1 and position 3, group 0 uses up the heading and 2 children. That
            // leaves 0 at group 1, which gives {1, -1}.
            if (remaining == 0) {
                return new int[]{group, -1};
            }
            remaining--;
            int size = getGroupSize(group);
            if (remaining < size) {
                return new int[]{group, remaining};
            }
            remaining -= size;
        }
        // Reached for a position at or past getCount(), and for every position when there are no
        // groups.
        throw new IndexOutOfBoundsException("position " + position + " of " + getCount());
    }
}
