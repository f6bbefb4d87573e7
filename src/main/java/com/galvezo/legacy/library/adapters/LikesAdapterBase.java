/*
 * Base list adapter for rows with a like toggle. getView inflates
 * list_item_likes_filter_and_toggle only when there is no recycled view, keeps a
 * LikesRowViewHolder in the view's tag, and lets the subclass bind it through setupView. Row
 * clicks, selectAll and selectNone change the liked state of the subclass's Likeable array. They
 * also record pending changes in four id sets, added and removed for ATTRACTION items and for
 * EVENT_GROUP items. UNKNOWN items change state but are not recorded. Callers read the pending
 * changes through getters that return the live sets.
 */
package com.galvezo.legacy.library.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galvezo.legacy.library.application.ApplicationBase;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.viewholders.LikesRowViewHolder;

import java.util.HashSet;
import java.util.Set;

/**
 * Shows the list of all of the tags or venues in The list_item_likes_filter_and_toggle view with
 * the toggle button.
 */
public abstract class LikesAdapterBase extends BaseAdapter {

    public interface Likeable {
    	
        enum Type { ATTRACTION, EVENT_GROUP, UNKNOWN }
        void setLike(boolean like);
        
        String getId();
        
        boolean getLiked();
        
        Type getType();
    }

    public interface LikesChangedCallback {
        void likesChanged();
    }

    /**
     * Every writer keeps an id in at most one set of each added and removed pair, because undoing
     * a change takes the id out of the other set instead of adding it. Example: unchecking liked
     * attraction A puts A in mRemoved; checking it again removes it, leaving both sets empty.
     */
    private Set<String> mAdded = new HashSet<String>();
    private Set<String> mRemoved = new HashSet<String>();
    private Set<String> mAddedEventGroup = new HashSet<String>();
    private Set<String> mRemovedEventGroup = new HashSet<String>();

    /**
     * Optional, and called only after a row click, not after selectAll or selectNone.
     */
    private LikesChangedCallback mLikesChangedCallback;


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LikesRowViewHolder viewHolder;

        // A new row view is inflated with the application context and its holder is stored as the
        // tag. A recycled convertView reuses the holder from its tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) ApplicationBase
                    .getAppContext()
                    .getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(
                    R.layout.list_item_likes_filter_and_toggle, parent, false);
            viewHolder = new LikesRowViewHolder(convertView);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (LikesRowViewHolder) convertView.getTag();
        }

        setupView(viewHolder, position);

        return convertView;
    }

    /**
     * These getters return the sets themselves, not copies, so a caller that clears one also
     * resets those pending changes in the adapter.
     */
    public Set<String> getRemoved() {
        return mRemoved;
    }


    public Set<String> getAdded() {
        return mAdded;
    }


    public Set<String> getAddedEventGroup() {
        return mAddedEventGroup;
    }

    public Set<String> getRemovedEventGroup() {
        return mRemovedEventGroup;
    }

    public void setLikesChangedCallback(LikesChangedCallback likesChangedCallback) {
        mLikesChangedCallback = likesChangedCallback;
    }


    public abstract String getStringId(int position);

    public abstract Likeable[] getLikeableData();

    public abstract void setupView(LikesRowViewHolder viewHolder, final int position);


    /**
     * Subclasses create one per row in setupView with the holder and position, so a recycled row
     * gets a fresh listener for its new position.
     */
    protected class LikesOnClickListener implements View.OnClickListener {

        private final int mPosition;
        private final LikesRowViewHolder mViewHolder;

        public LikesOnClickListener(LikesRowViewHolder viewHolder, int position) {
            mPosition = position;
            mViewHolder = viewHolder;
        }


        @Override
        public void onClick(View v) {
            // performClick on the toggle flips its checked state, so the isChecked reads below see
            // the new value, which is then tracked and written to the data item.
            mViewHolder.getToggleButton().performClick();
            track(mPosition, mViewHolder.getToggleButton().isChecked());
            getLikeableData()[mPosition].setLike(mViewHolder.getToggleButton().isChecked());
            if (mLikesChangedCallback != null) {
                mLikesChangedCallback.likesChanged();
            }
        }

        private void track(int position, boolean isChecked) {

            final String id = getStringId(position);
            // The type comes from the data item, while the id comes from the subclass's
            // getStringId.
            Likeable.Type type = getLikeableData()[position].getType();

            // As in selectAll and selectNone, a click that undoes a pending change cancels it
            // instead of recording the opposite one.
            if (isChecked) {
                if (Likeable.Type.ATTRACTION == type) {
                    if (!mRemoved.remove(id)) mAdded.add(id);
                } else if (Likeable.Type.EVENT_GROUP == type) {
                    if (!mRemovedEventGroup.remove(id)) mAddedEventGroup.add(id);
                }
            } else {
                if (Likeable.Type.ATTRACTION == type) {
                    if (!mAdded.remove(id)) mRemoved.add(id);
                } else if (Likeable.Type.EVENT_GROUP == type) {
                    if (!mAddedEventGroup.remove(id)) mRemovedEventGroup.add(id);
                }
            }
        }
    }

    /**
     * Only items not yet liked are changed, so items that are already liked record nothing. A null
     * data array does nothing and skips the refresh; otherwise notifyDataSetChanged redraws the
     * toggles from the updated items.
     */
    public void selectAll() {
        Likeable[] likeables = getLikeableData();
        if (likeables != null) {
            for (Likeable likeable : likeables) {
                if (!likeable.getLiked()) {
                    likeable.setLike(true);

                    if (likeable.getType() == Likeable.Type.ATTRACTION) {
                        if (!mRemoved.remove(likeable.getId())) {
                            mAdded.add(likeable.getId());
                        }
                    } else if (likeable.getType() == Likeable.Type.EVENT_GROUP) {
                        if (!mRemovedEventGroup.remove(likeable.getId())) {
                            mAddedEventGroup.add(likeable.getId());
                        }
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Mirror of selectAll: only liked items are unliked, and each one cancels a pending add if
     * there is one or else records a removal.
     */
    public void selectNone() {
        Likeable[] likeables = getLikeableData();
        if (likeables != null) {
            for (Likeable likeable : likeables) {
                if (likeable.getLiked()) {
                    likeable.setLike(false);
                    if (likeable.getType() == Likeable.Type.ATTRACTION) {
                        if (!mAdded.remove(likeable.getId())) {
                            mRemoved.add(likeable.getId());
                        }
                    } else if (likeable.getType() == Likeable.Type.EVENT_GROUP) {
                        if (!mAddedEventGroup.remove(likeable.getId())) {
                            mRemovedEventGroup.add(likeable.getId());
                        }
                    }
                }
            }
            notifyDataSetChanged();
        }
    }
}
