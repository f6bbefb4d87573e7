/*
 * Binds event groups to the shared likes row from LikesAdapterBase. A group with a liked value
 * shows the toggle and uses the base click listener, which flips the toggle and records the
 * change. A group whose liked value is null hides the toggle and forwards row clicks to the
 * OnRowClickListener given in the constructor.
 */
package com.galvezo.legacy.library.adapters;

import android.view.View;

import com.galvezo.legacy.library.model.EventGroup;
import com.galvezo.legacy.library.viewholders.LikesRowViewHolder;

public class EventGroupsAdapter extends LikesAdapterBase {

    public interface OnRowClickListener {
        void onRowClicked(int position);
    }

    private EventGroup[] mData;
    private OnRowClickListener mOnRowClickListener;

    public EventGroupsAdapter(OnRowClickListener onRowClickListener) {
        mOnRowClickListener = onRowClickListener;
    }

    @Override
    public long getItemId(int position) {
        // Every row returns -1; rows are identified through getStringId instead.
        return -1;
    }

    @Override
    public int getCount() {
        // A null array gives a count of zero, so the list shows no rows before setData is called.
        return mData == null ? 0 : mData.length;
    }

    public EventGroup[] getData() {
        return mData;
    }

    /**
     * Only swaps the array; the list redraws the next time notifyDataSetChanged is called.
     */
    public void setData(EventGroup[] data) {
        this.mData = data;
    }

    @Override
    public EventGroup getItem(final int position) {
        return mData[position];
    }

    @Override
    public void setupView(LikesRowViewHolder viewHolder, final int position) {
        EventGroup eventGroup = getItem(position);
        viewHolder.getTextName().setText(eventGroup.name);
        if (eventGroup.liked != null) {
            viewHolder.getToggleButton().setVisibility(View.VISIBLE);
            viewHolder.getToggleButton().setChecked(eventGroup.liked);
            viewHolder.getRoot().setOnClickListener(new LikesOnClickListener(viewHolder, position));
        } else {
            viewHolder.getRoot().setOnClickListener(null);
            viewHolder.getToggleButton().setVisibility(View.GONE);
            viewHolder.getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnRowClickListener.onRowClicked(position);
                }
            });
        }
    }

    @Override
    public String getStringId(int position) {
        return getItem(position).id;
    }

    @Override
    public Likeable[] getLikeableData() {
        // Returns the same array, so setLike calls from the base class change these EventGroup
        // objects directly.
        return mData;
    }

}
