/*
 * Holds a penalty try event read from JSON and binds it into the row layout it shares with
 * TryPayload and PenaltyPayload. Gson fills the fields, with @SerializedName mapping the keys
 * player, playerNo, scores and thumb onto the differently named fields. bindData looks up or
 * reuses the cached child views. It then shows the penalty icon with a PENALTY TRY title, a scorer
 * line, the score, both team names, the thumbnail and the event time. Only the title text and the
 * PENALTY_TRY event type set it apart from PenaltyPayload.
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

@SuppressWarnings("unused")
public class PenaltyTryPayload extends Payload {

    /**
     * Scorer's name, taken from the JSON key "player".
     */
    @SerializedName("player")
    public String playerName;

    @SerializedName("playerNo")
    public int playerNumber;

    /**
     * Match minute, shown as e.g. 40' in the details line.
     */
    public int minute;

    @SerializedName("scores")
    public Score scores;

    /**
     * Image address from the JSON key "thumb".
     */
    @SerializedName("thumb")
    public String imageThumbnail;

    /**
     * Side credited with the try, looked up through getTeamName as "home" or "away".
     */
    public String side;

    public Teams teams;

    @Override
    public int getRowLayout() {
        return R.layout.list_item_event_detail_try;
    }

    @Override
    public EventDetailActivity.EventType getEventType() {
        return EventDetailActivity.EventType.PENALTY_TRY;
    }

    @Override
    public void bindData(View view, boolean registerCache, EventItem eventItem, InGameEvent event) {

        ViewHolder holder;
        // Lookups run only on the first bind of a view, and the holder is kept as the tag. A later
        // bind with false casts that tag back, so the tag must come from this class and not from
        // one of the other payloads sharing the layout.
        if (registerCache) {
            holder = new ViewHolder();
            holder.details = (TextView)view.findViewById(R.id.list_item_event_detail_title_right);
            holder.time = (TextView)view.findViewById(R.id.list_item_event_detail_sub_heading_blue);
            holder.title = (TextView)view.findViewById(R.id.event_detail_title);
            holder.icon = (ImageView)view.findViewById(R.id.event_detail_icon);
            holder.goalOne = (TextView)view.findViewById(R.id.event_detail_goal_one);
            holder.goalTwo = (TextView)view.findViewById(R.id.event_detail_goal_two);
            holder.eventDetailLineOne = (TextView)view.findViewById(R.id.event_detail_line_one);
            holder.eventDetailLineTwo = (TextView)view.findViewById(R.id.event_detail_line_two);
            holder.image = (ImageView)view.findViewById(R.id.list_item_event_detail_sub_image);
            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }

        holder.icon.setImageResource(R.drawable.penalty_icon);
        holder.title.setText("PENALTY TRY");
        // Example: playerName "A. Player", minute 40 and side "home" give "A. Player (40') - "
        // followed by the home team's name.
        String details = playerName + " (" + minute + "') - " + getTeamName(eventItem,side);
        holder.details.setText(details);
        // Home score goes to the first goal view and away score to the second, lining up with the
        // team lines beneath.
        holder.goalOne.setText(scores.home);
        holder.goalTwo.setText(scores.away);
        holder.eventDetailLineOne.setText(getTeamName(eventItem,"home"));
        holder.eventDetailLineTwo.setText(getTeamName(eventItem,"away"));
        PicassoFix.with(view.getContext()).load(imageThumbnail).into(holder.image);

        // The event time is taken from getTimestampMs on the in-game event.
        holder.time.setText(DateUtils.formatTimeAgoIfLastWeek(event.getTimestampMs()));
    }

    static class ViewHolder {
        TextView details;
        TextView time;
        TextView title;
        ImageView icon;
        TextView goalOne;
        TextView goalTwo;
        TextView eventDetailLineOne;
        TextView eventDetailLineTwo;
        ImageView image;
    }
}
