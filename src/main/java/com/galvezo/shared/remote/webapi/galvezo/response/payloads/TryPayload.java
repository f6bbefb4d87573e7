/*
 * Holds a try event read from JSON and binds it into the try row. Gson fills the fields, and
 * @SerializedName maps player, playerNo, scores and thumb onto the fields below. bindData caches
 * child views in a ViewHolder tag. It writes a scorer line, the running score, both team names, a
 * thumbnail and the event time. Unlike the two penalty payloads that share this layout, it leaves
 * the icon and title views untouched, so its holder has no field for them.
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
public class TryPayload extends Payload {

    /**
     * Scorer's name from the JSON key "player".
     */
    @SerializedName("player")
    public String playerName;

    @SerializedName("playerNo")
    public int playerNumber;

    /**
     * Match minute, formatted into the details line as e.g. 12'.
     */
    public int minute;

    @SerializedName("scores")
    public Score scores;

    /**
     * Thumbnail address from the JSON key "thumb".
     */
    @SerializedName("thumb")
    public String imageThumbnail;

    /**
     * Scoring team as "home" or "away", matched case-insensitively by getTeamName.
     */
    public String side;

    public Teams teams;

    @Override
    public int getRowLayout() {
        return R.layout.list_item_event_detail_try;
    }

    @Override
    public EventDetailActivity.EventType getEventType() {
        return EventDetailActivity.EventType.TRY;
    }

    @Override
    public void bindData(View view, boolean registerCache, EventItem eventItem, InGameEvent event) {

        ViewHolder holder;
        // True means this view was just inflated: its children are looked up and the holder is
        // stored as the tag. With false, that tag is cast to this class's ViewHolder, so a view
        // tagged by a payload sharing this layout would throw here.
        if (registerCache) {
            holder = new ViewHolder();
            holder.details = (TextView)view.findViewById(R.id.list_item_event_detail_title_right);
            holder.time = (TextView)view.findViewById(R.id.list_item_event_detail_sub_heading_blue);
            holder.goalOne = (TextView)view.findViewById(R.id.event_detail_goal_one);
            holder.goalTwo = (TextView)view.findViewById(R.id.event_detail_goal_two);
            holder.eventDetailLineOne = (TextView)view.findViewById(R.id.event_detail_line_one);
            holder.eventDetailLineTwo = (TextView)view.findViewById(R.id.event_detail_line_two);
            holder.image = (ImageView)view.findViewById(R.id.list_item_event_detail_sub_image);
            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }

        // Example: playerName "A. Player", minute 12 and side "away" give "A. Player (12') - "
        // followed by the away team's name.
        String details = playerName + " (" + minute + "') - " + getTeamName(eventItem,side);
        holder.details.setText(details);
        // The score after the try, home in the first goal view and away in the second.
        holder.goalOne.setText(scores.home);
        holder.goalTwo.setText(scores.away);
        holder.eventDetailLineOne.setText(getTeamName(eventItem,"home"));
        holder.eventDetailLineTwo.setText(getTeamName(eventItem,"away"));
        PicassoFix.with(view.getContext()).load(imageThumbnail).into(holder.image);

        // The time comes from the event's millisecond timestamp.
        holder.time.setText(DateUtils.formatTimeAgoIfLastWeek(event.getTimestampMs()));
    }


    static class ViewHolder {
        TextView details;
        TextView time;
        TextView goalOne;
        TextView goalTwo;
        TextView eventDetailLineOne;
        TextView eventDetailLineTwo;
        ImageView image;
    }
}
