/*
 * Holds a conversion event from the match feed and fills a score-style row with it. Gson
 * annotations map the feed's short keys onto descriptive field names. The list picks and
 * classifies the row through getRowLayout and getEventType, then calls bindData with the row view.
 * bindData finds the child views once per new view and keeps them in a ViewHolder tag. On each
 * call it writes the fixed heading and icon, the scorer line, both scores, both team names, the
 * thumbnail and the time.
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

public class ConversionPayload extends Payload {

    public String side;
    public int minute;
    /**
     * Gson reads the feed keys "scores", "player", "thumb" and "playerNo" into the annotated
     * fields that follow.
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
        // This is the same try layout DropGoalPayload uses, and it holds the title, icon and
        // two-score views looked up in bindData.
        return R.layout.list_item_event_detail_try;
    }

    @Override
    public EventDetailActivity.EventType getEventType() {
        return EventDetailActivity.EventType.CONVERSION;
    }

    @Override
    public void bindData(View convertView, boolean newView, EventItem eventItem, InGameEvent inGameEvent) {
        ViewHolder holder;
        // A new view gets its child views looked up and cached as a tag. A recycled view must
        // carry this class's ViewHolder tag, or the cast fails.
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

        // The icon and heading are the same for every conversion, so only the lines after them
        // depend on the feed.
        holder.icon.setImageResource(R.drawable.penalty_icon);
        holder.title.setText("CONVERSION");
        // Example: playerName "P" and minute 52 give "P (52') - " followed by the team name found
        // for side. Because minute is an int it is never null, and it prints as 0 when unset.
        holder.details.setText(playerName + " (" + minute + "') - " + getTeamName(eventItem, side));
        // Home and away scores fill the two goal views in that order, and scores must be non-null
        // because it is dereferenced.
        holder.goalOne.setText(scores.home);
        holder.goalTwo.setText(scores.away);
        // The lines under the scores name the home and away teams, using getTeamName with fixed
        // side keys rather than this event's side.
        holder.eventDetailLineOne.setText(getTeamName(eventItem, "home"));
        holder.eventDetailLineTwo.setText(getTeamName(eventItem, "away"));
        PicassoFix.with(convertView.getContext()).load(imageThumbnail).into(holder.image);
        // The time comes from InGameEvent.getTimestampMs instead of mDate, which the booking and
        // goal rows read.
        holder.time.setText(DateUtils.formatTimeAgoIfLastWeek(inGameEvent.getTimestampMs()));
    }

    /**
     * Caches the try layout's child views for reuse when the row is recycled.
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
