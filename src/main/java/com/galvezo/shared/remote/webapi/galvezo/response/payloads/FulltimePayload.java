/*
 * Holds the full-time score event and renders it in the shared time layout, which HalftimePayload
 * also uses. The list gets the layout and event type from the two small overrides, then calls
 * bindData. bindData caches child views in a ViewHolder on a new view, then writes the full-time
 * heading, time, both scores, both team names and the thumbnail. Only the heading resource and
 * event type set this row apart from half time.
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

public class FulltimePayload extends Payload {

    public String side;
    public String thumb;
    public Score scores;

    @Override
    public int getRowLayout() {
        // This is the same time layout as the half-time row, so both classes look up identical
        // view IDs.
        return R.layout.list_item_event_detail_time;
    }

    @Override
    public EventDetailActivity.EventType getEventType() {
        return EventDetailActivity.EventType.FULL_TIME;
    }

    @Override
    public void bindData(View convertView, boolean newView, EventItem eventItem, InGameEvent inGameEvent) {
        ViewHolder holder;
        // A new view gets its child views found once and tagged. A recycled view must carry this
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

        // The heading is a string resource, which is the only visible difference from the
        // half-time row.
        holder.title.setText(R.string.event_detail_heading_time_full_time);
        // mDate.getTime gives epoch milliseconds for the relative time in the sub-heading.
        holder.subHeading.setText(DateUtils.formatTimeAgoIfLastWeek(inGameEvent.mDate.getTime()));
        // Home then away scores fill the two goal views, and scores must be non-null.
        holder.goalOne.setText(scores.home);
        holder.goalTwo.setText(scores.away);
        // Team names come from getTeamName with fixed "home" and "away" keys, so they line up with
        // the scores.
        holder.eventDetailLineOne.setText(getTeamName(eventItem, "home"));
        holder.eventDetailLineTwo.setText(getTeamName(eventItem, "away"));
        // The thumbnail URL goes through PicassoFix into the row's sub-image.
        PicassoFix.with(convertView.getContext()).load(thumb).into(holder.image);
    }

    /**
     * Caches the time layout's child views for recycled rows.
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
