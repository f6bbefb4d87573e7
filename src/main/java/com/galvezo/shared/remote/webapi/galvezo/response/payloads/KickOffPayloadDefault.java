/*
 * Binds the default kick-off row. bindData shows the kick-off heading, the event time, a zero
 * score for each side, the home and away names from the EventItem, and an optional thumbnail.
 * getRowLayout and getEventType give the layout and the KICK_OFF type used for this row. Child
 * views are cached in a ViewHolder stored as the view's tag, so later binds of the same view skip
 * the lookups.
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
import com.galvezo.shared.util.DateUtils;

public class KickOffPayloadDefault extends Payload {

    /**
     * Thumbnail address, or null for the placeholder drawable.
     */
    public String thumb;

    @Override
    public int getRowLayout() {
        return R.layout.list_item_event_detail_time;
    }

    @Override
    public EventDetailActivity.EventType getEventType() {
        return EventDetailActivity.EventType.KICK_OFF;
    }

    @Override
    public void bindData(View view, boolean registerCache, EventItem eventItem, InGameEvent event) {
        ViewHolder holder;
        // True means a newly inflated view: the children are looked up once and the holder is
        // stored as the tag. False requires that tag to be this class's ViewHolder, or the cast
        // fails.
        if (registerCache) {
            holder = new ViewHolder();
            holder.title = (TextView)view.findViewById(R.id.list_item_event_detail_title);
            holder.subHeading = (TextView)view.findViewById(R.id.list_item_event_detail_sub_heading_blue);
            holder.goalOne = (TextView)view.findViewById(R.id.event_detail_goal_one);
            holder.goalTwo = (TextView)view.findViewById(R.id.event_detail_goal_two);
            holder.eventDetailLineOne = (TextView)view.findViewById(R.id.event_detail_line_one);
            holder.eventDetailLineTwo = (TextView)view.findViewById(R.id.event_detail_line_two);
            holder.image = (ImageView) view.findViewById(R.id.list_item_event_detail_sub_image);
            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }

        holder.title.setText(R.string.event_detail_heading_time_kick_off);
        // The time is read from event.mDate as milliseconds via Date.getTime.
        holder.subHeading.setText(DateUtils.formatTimeAgoIfLastWeek(event.mDate.getTime()));
        // At kick-off both score fields are set to "0" unconditionally; nothing from the payload
        // feeds them.
        holder.goalOne.setText("0");
        holder.goalTwo.setText("0");
        holder.eventDetailLineOne.setText(getTeamName(eventItem,"home"));
        holder.eventDetailLineTwo.setText(getTeamName(eventItem,"away"));
        
        // A null thumbnail skips the network load and sets the bundled placeholder directly.
        if (thumb == null) {
            holder.image.setImageResource(R.drawable.galvezo_placeholder);
        } else {
            PicassoFix.with(view.getContext()).load(thumb).into(holder.image);
        }
    }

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
