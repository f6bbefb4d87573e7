/*
 * Supplies event-card rendering to RootEventFragment. Subclasses provide the data call and the
 * empty-state text, and this class supplies a delegate that builds group headings and card rows.
 * Each card stores its group and child index in view tags. A checkout request then uses those tags
 * to find and remove its item, but only when the subclass asks for removal.
 */
package com.galvezo.shared.fragments;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.model.EventItem;
import com.galvezo.legacy.library.util.FontUtil;
import com.galvezo.shared.activities.EventDetailActivity;
import com.galvezo.shared.ui.view.custom.EventCard;

import java.util.List;

public abstract class RootEventCardsFragment extends RootEventFragment {
    /**
     * One delegate per fragment, returned by every getAdapterDelegate call.
     */
    private RootEventFragment.AdapterDelegate mEventCardsAdapterDelegate = new EventCardsAdapterDelegate();

    @Override
    protected RootEventFragment.AdapterDelegate getAdapterDelegate() {
        return mEventCardsAdapterDelegate;
    }

    private class EventCardsAdapterDelegate implements RootEventFragment.AdapterDelegate, EventCard.CheckoutRequestListener {

        @Override
        public int getGroupViewId() {
            return R.id.list_item_event_group_heading_root;
        }

        @Override
        public int getChildViewId() {
            return R.id.list_item_event_child_root;
        }

        @Override
        public View getGroupView(int groupPosition, View convertView, ViewGroup parent, String groupTitle) {
            // The group heading is inflated anew on every call, and convertView is ignored.
            convertView = getLayoutInflater(null).inflate(R.layout.list_item_event_group_heading, parent, false);
            TextView titleView = (TextView) convertView.findViewById(R.id.list_item_event_group_heading_text);
            titleView.setText(groupTitle);
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, final int childPosition, View convertView, ViewGroup parent, final EventItem eventItem, int groupSizeTotal) {
            // Child rows reuse convertView. Card data, tags and listeners are bound again on every
            // call, so a recycled card matches its new position.
            if (convertView == null) {
                convertView = getLayoutInflater(null).inflate(R.layout.list_item_event_child, parent, false);
                FontUtil.overrideFonts(convertView); // Because the outer view container is being inflated.
            }
            EventCard eventCard = (EventCard) convertView.findViewById(R.id.list_item_event_child_event_card);
            // The host activity must implement SocialLoginFragment.LoginFragmentHost, or this cast
            // fails.
            eventCard.setDataToDisplayAndSetupObservers(eventItem, (SocialLoginFragment.LoginFragmentHost) getActivity(), true);
            eventCard.setCheckoutRequestListener(this);
            // These position tags are read back in checkoutRequested.
            eventCard.setTag(R.id.tag_event_card_group_index, groupPosition);
            eventCard.setTag(R.id.tag_event_card_child_index, childPosition);
            eventCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = EventDetailActivity.getStartIntentWithExtras(getActivity(), eventItem.id, true);
                    startActivity(intent);
                }
            });
            return convertView;
        }

        @Override
        public void checkoutRequested(EventCard eventCard) {
            // The tags hold the card's position from its last bind. For example, group 1 and child
            // 2 remove the third item of the second group from the adapter, then remove that same
            // item from the fragment's full list.
            if (shouldRemoveFromListOnCheckout()) {
                int groupIndex = (Integer) eventCard.getTag(R.id.tag_event_card_group_index);
                int childIndex = (Integer) eventCard.getTag(R.id.tag_event_card_child_index);
                List<EventItem> childItems = getEventAdapter().getGroupEventList(groupIndex);
                EventItem eventItem = childItems.remove(childIndex);
                getEventItems().remove(eventItem);
                // The empty state appears only when the whole list is empty, not just this group.
                if (getEventItems().size() == 0) {
                    getEmptyStateView().setVisibility(View.VISIBLE);
                }
                // The group is dropped once its last child is gone, and then the list is redrawn.
                getEventAdapter().removeGroupIfEmpty(groupIndex);
                getEventAdapter().notifyDataSetChanged();
            }
        }
    }
}
