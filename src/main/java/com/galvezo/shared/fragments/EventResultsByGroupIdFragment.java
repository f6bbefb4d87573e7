/*
 * Supplies a shared event-list base fragment with everything specific to results. That covers a
 * paged results web call for a group id and optional team id, the empty-state texts, and an
 * adapter delegate that draws heading rows and result rows. Each result row shows two team names
 * and live scores looked up by event id, and opens the event detail screen when tapped.
 */
package com.galvezo.shared.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.model.EventItem;
import com.galvezo.legacy.library.util.FontUtil;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.activities.EventDetailActivity;
import com.galvezo.shared.model.LiveScoresRouter;
import com.galvezo.shared.model.Model;
import com.galvezo.shared.remote.webapi.galvezo.requests.EventsResultsCall;

public class EventResultsByGroupIdFragment extends RootEventFragment {

    private static final String BUNDLE_GROUP_ID = "BUNDLE_GROUP_ID";
    private static final String BUNDLE_TEAM_ID = "BUNDLE_TEAM_ID";

    /**
     * One delegate instance is created with the fragment and returned on every getAdapterDelegate
     * call.
     */
    private RootEventFragment.AdapterDelegate mEventCardsAdapterDelegate
            = new EventCardsAdapterDelegate();

    /**
     * groupId is checked at run time because the annotation does not enforce it. teamId is stored
     * only when given, so otherwise doWebCall reads it as null.
     */
    public static Fragment newInstance(@NonNull String groupId, @Nullable String teamId) {
        if (groupId == null) {
            throw new RuntimeException("groupId cannot be null here");
        }
        Fragment frag = new EventResultsByGroupIdFragment();
        Bundle args = new Bundle();
        args.putString(BUNDLE_GROUP_ID, groupId);
        if (teamId != null) {
            args.putString(BUNDLE_TEAM_ID, teamId);
        }
        frag.setArguments(args);
        return frag;
    }

    @Override
    protected void doWebCall(WebApiResponseTaskListener<EventItem[]> listener, int offset) {
        String groupId = getArguments().getString(BUNDLE_GROUP_ID);
        String teamId = getArguments().getString(BUNDLE_TEAM_ID);
        if (groupId == null) {
            throw new RuntimeException("groupId cannot be null here");
        }
        EventsResultsCall call = new EventsResultsCall(groupId, teamId);
        doAsyncGet(call, offset, listener);
    }

    @Override
    protected String getEmptyDataTitle() {
        return "No Results Found";
    }

    @Override
    protected String getEmptyDataDetail() {
        return "There are no results here at the moment";
    }

    @Override
    protected boolean hasPagedData() {
        return true;
    }

    @Override
    protected AdapterDelegate getAdapterDelegate() {
        return mEventCardsAdapterDelegate;
    }

    private class EventCardsAdapterDelegate implements RootEventFragment.AdapterDelegate {

        @Override
        public int getGroupViewId() {
            return R.id.list_item_event_group_heading_root;
        }

        @Override
        public int getChildViewId() {
            return R.id.list_item_event_child_root;
        }

        @Override
        public View getGroupView(int groupPosition, View convertView, ViewGroup parent,
                                 String groupItem) {
            // A heading is inflated fresh on each call and shows the heading string as its title.
            View rootView = getLayoutInflater(null).inflate(R.layout.list_item_results_group_heading,
                    parent, false);
            TextView title = (TextView)rootView.findViewById(R.id.list_item_results_group_heading_text);
            title.setText(groupItem);
            return rootView;
        }

        @Override
        public View getChildView(int groupPosition, final int childPosition, View convertView,
                                 ViewGroup parent, final EventItem eventItem, int sizeOfGroup) {
            // Fonts are overridden only when a row is first inflated; a recycled row keeps the
            // fonts already applied.
            if (convertView == null) {
                convertView = getLayoutInflater(null).inflate(R.layout.list_item_results_child,
                        parent, false);
                FontUtil.overrideFonts(convertView);
            }

            TextView teamOne = (TextView) convertView.findViewById(R.id.results_child_attraction_line_1);
            TextView teamTwo = (TextView)convertView.findViewById(R.id.results_child_attraction_line_2);
            TextView scoreOne = (TextView) convertView.findViewById(R.id.results_child_score_line_1);
            TextView scoreTwo = (TextView)convertView.findViewById(R.id.results_child_score_line_2);
            View div = convertView.findViewById(R.id.results_child_div);

            // With fewer than two attractions, the event title goes on the first line and the
            // second is blanked, so a recycled row shows no stale name.
            if (eventItem.attractions == null || eventItem.attractions.length < 2) {
                teamOne.setText(eventItem.title);
                teamTwo.setText("");
            } else {
                teamOne.setText(eventItem.attractions[0].getName());
                teamTwo.setText(eventItem.attractions[1].getName());
            }

            // Each side's score view is hidden when that score is null and shown otherwise, so a
            // recycled row never keeps an old visibility.
            LiveScoresRouter.Score score = Model.getInstance().getLiveScoresRouter().getScore(eventItem.id);
            if (score.getHome() == null) {
                scoreOne.setVisibility(View.GONE);
            } else {
                scoreOne.setVisibility(View.VISIBLE);
            }
            scoreOne.setText(String.valueOf(score.getHome()));
            if (score.getAway() == null) {
                scoreTwo.setVisibility(View.GONE);
            } else {
                scoreTwo.setVisibility(View.VISIBLE);
            }
            scoreTwo.setText(String.valueOf(score.getAway()));

            // The divider is hidden only on a group's last row: with sizeOfGroup 4, childPosition
            // 3 hides it and positions 0 to 2 show it.
            if (childPosition == sizeOfGroup - 1) {
                div.setVisibility(View.GONE);
            } else {
                div.setVisibility(View.VISIBLE);
            }

            // The listener is set on every bind, so a recycled row opens the event it now shows
            // rather than the one it was first inflated for.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = EventDetailActivity.getStartIntentWithExtras(getActivity(),
                            eventItem.id, false);
                    EventResultsByGroupIdFragment.this.startActivity(intent);
                }
            });

            return convertView;
        }
    }
}
