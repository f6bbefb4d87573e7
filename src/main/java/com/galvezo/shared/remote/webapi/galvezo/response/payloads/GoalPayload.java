/*
 * Describes a goal event and fills a goal row with the scorer line, time, running score, team
 * names and a thumbnail. getRowLayout and getEventType tell the list which layout and category
 * apply. bindData then binds the data, caching child views in a ViewHolder tag the first time a
 * view is used. Unlike the time rows, there is no heading view; the scorer line is written to the
 * right-hand title.
 */
package com.galvezo.shared.remote.webapi.galvezo.response.payloads;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.model.EventItem;
import com.galvezo.shared.activities.EventDetailActivity;
import com.galvezo.shared.remote.picasso.PicassoFix;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.InGameEvent;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.Score;
import com.galvezo.shared.util.DateUtils;

public class GoalPayload extends Payload {

    /**
     * minute and playerNo are strings here, so the minute prints exactly as the feed sends it.
     */
    public String minute;
    public String side;
    public Score scores;
    public String player;
    public String thumb;
    public String playerNo;

    @Override
    public int getRowLayout() {
        // This goal-specific layout provides the right-hand title, sub-heading, score, team and
        // image views.
        return R.layout.list_item_event_detail_goal;
    }

    @Override
    public EventDetailActivity.EventType getEventType() {
        return EventDetailActivity.EventType.GOAL;
    }

    @Override
    public void bindData(View convertView, boolean newView, EventItem eventItem, InGameEvent inGameEvent) {
        ViewHolder holder;
        // A new view gets its views looked up and tagged. A recycled view must carry this class's
        // ViewHolder, or the cast fails.
        if (newView) {
            holder = new ViewHolder();
            holder.eventDetailTitleRight = (TextView) convertView.findViewById(R.id.list_item_event_detail_title_right);
            holder.subHeading = (TextView) convertView.findViewById(R.id.list_item_event_detail_sub_heading_blue);
            holder.goalOne = (TextView) convertView.findViewById(R.id.event_detail_goal_one);
            holder.goalTwo = (TextView) convertView.findViewById(R.id.event_detail_goal_two);
            holder.eventDetailLineOne = (TextView) convertView.findViewById(R.id.event_detail_line_one);
            holder.eventDetailLineTwo = (TextView) convertView.findViewById(R.id.event_detail_line_two);
            holder.image = (ImageView) convertView.findViewById(R.id.list_item_event_detail_sub_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Example: player "P", minute "67" and a side that resolves to team T give "P (67') T",
        // with no dash between minute and team.
        holder.eventDetailTitleRight.setText(player + " (" + minute + "') " + getTeamName(eventItem, side));
        // Date.getTime supplies epoch milliseconds to DateUtils for the blue time text.
        holder.subHeading.setText(DateUtils.formatTimeAgoIfLastWeek(inGameEvent.mDate.getTime()));
        // The score after the goal is shown as home then away, and scores must be non-null.
        holder.goalOne.setText(scores.home);
        holder.goalTwo.setText(scores.away);
        // Fixed "home" and "away" keys keep the team lines aligned with the two scores, whichever
        // side scored.
        holder.eventDetailLineOne.setText(getTeamName(eventItem, "home"));
        holder.eventDetailLineTwo.setText(getTeamName(eventItem, "away"));
        // The thumbnail is loaded through PicassoFix bound to this row's context.
        PicassoFix.with(convertView.getContext()).load(thumb).into(holder.image);
    }

    /**
     * Caches the goal row's child views for reuse.
     */
    static class ViewHolder {
        TextView subHeading;
        TextView eventDetailTitleRight;
        TextView goalOne;
        TextView goalTwo;
        TextView eventDetailLineOne;
        TextView eventDetailLineTwo;
        ImageView image;
    }
}
