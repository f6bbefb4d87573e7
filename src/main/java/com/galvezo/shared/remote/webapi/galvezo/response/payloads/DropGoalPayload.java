/*
 * Holds a drop-goal event from the match feed and renders it with the same try layout and binding
 * steps as a conversion. Only the heading text and event type differ. Gson annotations rename the
 * short feed keys to field names. bindData caches child views in a ViewHolder on a view's first
 * bind, then sets the heading, scorer line, scores, team names, thumbnail and time on every call.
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
import com.galvezo.shared.remote.webapi.galvezo.response.obj.Teams;
import com.galvezo.shared.util.DateUtils;
import com.google.gson.annotations.SerializedName;

public class DropGoalPayload extends Payload {

    public String side;
    public int minute;
    /**
     * The annotations map the feed keys "scores", "player", "thumb" and "playerNo" onto the fields
     * that follow.
     */
    @SerializedName("scores")
    public Score scores;
    @SerializedName("player")
    public String playerName;
    @SerializedName("thumb")
    public String imageThumbnail;
    @SerializedName("playerNo")
    public int playerNumber;
    public Teams teams;

    @Override
    public int getRowLayout() {
        // The row shares the try layout with the conversion row, so the view IDs looked up below
        // are the same.
        return R.layout.list_item_event_detail_try;
    }

    @Override
    public EventDetailActivity.EventType getEventType() {
        return EventDetailActivity.EventType.DROP_GOAL;
    }

    @Override
    public void bindData(View convertView, boolean newView, EventItem eventItem, InGameEvent inGameEvent) {
        ViewHolder holder;
        // A new view gets its child views looked up and cached as its tag. A recycled view must
        // carry this class's ViewHolder, or the cast fails.
        if (newView) {
            holder = new ViewHolder();
            holder.details = (TextView) convertView.findViewById(R.id.list_item_event_detail_title_right);
            holder.time = (TextView) convertView.findViewById(R.id.list_item_event_detail_sub_heading_blue);
            holder.title = (TextView) convertView.findViewById(R.id.event_detail_title);
            holder.icon = (ImageView) convertView.findViewById(R.id.event_detail_icon);
            holder.goalOne = (TextView) convertView.findViewById(R.id.event_detail_goal_one);
            holder.goalTwo = (TextView) convertView.findViewById(R.id.event_detail_goal_two);
            holder.eventDetailLineOne = (TextView) convertView.findViewById(R.id.event_detail_line_one);
            holder.eventDetailLineTwo = (TextView) convertView.findViewById(R.id.event_detail_line_two);
            holder.image = (ImageView) convertView.findViewById(R.id.list_item_event_detail_sub_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The drop goal reuses the penalty icon, and its heading is a fixed literal rather than a
        // string resource.
        holder.icon.setImageResource(R.drawable.penalty_icon);
        holder.title.setText("DROP-GOAL");
        // Example: playerName "P" and minute 40 give "P (40') - " followed by the team name
        // resolved from side. An unset int minute shows as 0.
        holder.details.setText(playerName + " (" + minute + "') - " + getTeamName(eventItem, side));
        // Home and away scores fill the two goal views in that order, and scores must be non-null.
        holder.goalOne.setText(scores.home);
        holder.goalTwo.setText(scores.away);
        // Both team lines use getTeamName with fixed "home" and "away" keys, independent of which
        // side scored.
        holder.eventDetailLineOne.setText(getTeamName(eventItem, "home"));
        holder.eventDetailLineTwo.setText(getTeamName(eventItem, "away"));
        PicassoFix.with(convertView.getContext()).load(imageThumbnail).into(holder.image);
        // The time comes from getTimestampMs and is formatted by DateUtils for the blue
        // sub-heading.
        holder.time.setText(DateUtils.formatTimeAgoIfLastWeek(inGameEvent.getTimestampMs()));
    }

    /**
     * Caches the child views so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView time;
        TextView details;
        TextView title;
        ImageView icon;
        TextView goalOne;
        TextView goalTwo;
        TextView eventDetailLineOne;
        TextView eventDetailLineTwo;
        ImageView image;
    }

}
