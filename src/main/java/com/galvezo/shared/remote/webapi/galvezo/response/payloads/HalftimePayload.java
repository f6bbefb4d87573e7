/*
 * Holds the half-time score event and renders it in the shared time layout, the same one
 * FulltimePayload uses. The list calls getRowLayout and getEventType, then bindData with the row
 * view. bindData caches child views in a ViewHolder on a new view, then writes the half-time
 * heading, time, both scores, both team names and the thumbnail. This class carries no side field
 * because the row describes both teams.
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

public class HalftimePayload extends Payload {

    public String thumb;
    public Score scores;

    @Override
    public int getRowLayout() {
        // This is shared with the full-time row, so the view IDs and ViewHolder fields match that
        // class.
        return R.layout.list_item_event_detail_time;
    }

    @Override
    public EventDetailActivity.EventType getEventType() {
        return EventDetailActivity.EventType.HALF_TIME;
    }

    @Override
    public void bindData(View convertView, boolean newView, EventItem eventItem, InGameEvent inGameEvent) {
        ViewHolder holder;
        // A new view gets its child views found and tagged. A recycled view must carry this
        // class's ViewHolder, or the cast fails.
        if (newView) {
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.list_item_event_detail_title);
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

        // The half-time heading resource is what tells this row apart from the full-time one.
        holder.title.setText(R.string.event_detail_heading_time_half_time);
        // mDate.getTime passes epoch milliseconds to the relative-time formatter.
        holder.subHeading.setText(DateUtils.formatTimeAgoIfLastWeek(inGameEvent.mDate.getTime()));
        // Home then away scores fill the goal views, and scores must be non-null.
        holder.goalOne.setText(scores.home);
        holder.goalTwo.setText(scores.away);
        // Both team lines use fixed keys so they align with the score order above.
        holder.eventDetailLineOne.setText(getTeamName(eventItem, "home"));
        holder.eventDetailLineTwo.setText(getTeamName(eventItem, "away"));
        // The thumbnail is loaded into the sub-image through PicassoFix.
        PicassoFix.with(convertView.getContext()).load(thumb).into(holder.image);
    }

    /**
     * Caches the time layout's views for recycled rows.
     */
    static class ViewHolder {
        TextView title;
        TextView subHeading;
        TextView goalOne;
        TextView goalTwo;
        TextView eventDetailLineOne;
        TextView eventDetailLineTwo;
        ImageView image;
    }

}
