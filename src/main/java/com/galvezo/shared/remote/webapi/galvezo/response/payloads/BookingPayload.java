/*
 * Describes one card event from a match feed and turns it into a single row of the event detail
 * list. The list uses getRowLayout to choose the row layout and getEventType to classify the row.
 * It then calls bindData with the row view, a flag saying whether that view was just created, the
 * match and the feed entry. bindData looks up the row's child views once, keeps them in a
 * ViewHolder stored as the view's tag, and fills them from this object's fields on every call.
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
import com.galvezo.shared.util.XLog;

public class BookingPayload extends Payload {

    public String name;
    public String side;
    public String minute;
    public Score scores;
    public String shirtNumber;
    public String thumb;
    public String type;

    @Override
    public int getRowLayout() {
        return R.layout.list_item_event_detail_booking;
    }

    @Override
    public EventDetailActivity.EventType getEventType() {
        return EventDetailActivity.EventType.BOOKING;
    }

    @Override
    public void bindData(View convertView, boolean newView, EventItem eventItem, InGameEvent inGameEvent) {
        ViewHolder holder;
        // On a new view the child views are found once and stored as its tag. Otherwise the tag
        // from an earlier bind is reused, so a recycled view must already carry this class's
        // ViewHolder or the cast fails.
        if (newView) {
            convertView.setTag((holder = new ViewHolder()));
            holder.icon = (ImageView) convertView.findViewById(R.id.list_item_event_detail_icon);
            holder.title = (TextView) convertView.findViewById(R.id.list_item_event_detail_title);
            holder.eventDetailTitleRight = (TextView) convertView.findViewById(R.id.list_item_event_detail_title_right);
            holder.subHeading = (TextView) convertView.findViewById(R.id.list_item_event_detail_sub_heading_blue);
            holder.eventDetailLineOne = (TextView) convertView.findViewById(R.id.event_detail_line_one);
            holder.eventDetailLineTwo = (TextView) convertView.findViewById(R.id.event_detail_line_two);
            holder.image = (ImageView) convertView.findViewById(R.id.list_item_event_detail_sub_image);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The minute is shown as sent with an apostrophe appended, so "34" appears as 34'.
        holder.eventDetailTitleRight.setText(minute + "'");
        // toLowerCase makes the check case-insensitive, so "Yellow" or "RED" still choose a card.
        // type must be non-null because it is dereferenced here.
        if (type.toLowerCase().equals("yellow")) {
            holder.icon.setImageResource(R.drawable.event_detail_icn_yellow_card);
            holder.title.setText(R.string.event_detail_heading_time_yellow_card);
        } else if (type.toLowerCase().equals("red")) {
            holder.icon.setImageResource(R.drawable.event_detail_icn_red_card);
            holder.title.setText(R.string.event_detail_heading_time_red_card);
        } else {
            // Any other value only logs a warning, and the icon and title keep whatever this view
            // showed last.
            XLog.w("invalid type!" + type);
        }
        // Date.getTime gives the event time in milliseconds since the epoch, which DateUtils turns
        // into the blue sub-heading text.
        holder.subHeading.setText(DateUtils.formatTimeAgoIfLastWeek(inGameEvent.mDate.getTime()));
        holder.eventDetailLineOne.setText(name);
        // The second line names the booked player's team, resolved by the inherited getTeamName
        // from the match and this event's side value.
        holder.eventDetailLineTwo.setText(getTeamName(eventItem, side));
        // The thumbnail URL is handed to PicassoFix, which is bound to the row's context and
        // targets the sub-image view.
        PicassoFix.with(convertView.getContext()).load(thumb).into(holder.image);
    }

    /**
     * Caches the row's child views so that later binds of a recycled row skip findViewById.
     */
    static class ViewHolder {
        ImageView icon;
        TextView title;
        TextView eventDetailTitleRight;
        TextView subHeading;
        TextView eventDetailLineOne;
        TextView eventDetailLineTwo;
        ImageView image;
    }
}
