package com.galvezo.legacy.library.adapters;

import com.galvezo.legacy.library.model.LikeFromServer;
import com.galvezo.legacy.library.viewholders.LikesRowViewHolder;

/**
 * Shows the list of all of the tags or venues in The list_item_likes_filter_and_toggle view with
 * the toggle button.
 */
public class LikesAdapter extends LikesAdapterBase {

    /**
     * Unlike EventGroupsAdapter, every item here must have a like state; liked is passed straight
     * to setChecked.
     */
    private LikeFromServer[] mData;

    /**
     * Replaces the tags or venues shown by the adapter.
     */
    public void setData(LikeFromServer[] data) {
        this.mData = data;
    }

    /*
    Return one item
     */
    @Override
    public LikeFromServer getItem(final int position) {
        return mData[position];
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.length;
    }

    @Override
    public void setupView(LikesRowViewHolder viewHolder, final int position) {
        viewHolder.getTextName().setText(getItem(position).name);

        viewHolder.getToggleButton().setChecked(getItem(position).liked);
        // Every row toggles its like; no row passes clicks anywhere else.
        viewHolder.getRoot().setOnClickListener(new LikesOnClickListener(viewHolder, position));
    }

    @Override
    public String getStringId(int position) {
        return getItem(position).id;
    }

    @Override
    public Likeable[] getLikeableData() {
        return mData;
    }

    @Override
    public long getItemId(int position) {
        return -1;
    }

}
