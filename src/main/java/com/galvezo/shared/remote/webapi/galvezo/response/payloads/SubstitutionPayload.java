/*
 * Holds a substitution event and binds it into the substitution row. The row shows the minute and
 * team as a title, the event time beneath, the incoming and outgoing players' names on two lines,
 * and a thumbnail. No @SerializedName is used here, so Gson matches JSON keys to the field names
 * as written. Child views are cached in a ViewHolder saved as the view's tag.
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

@SuppressWarnings("unused")
public class SubstitutionPayload extends Payload {

    /**
     * Team making the change, passed to getTeamName as "home" or "away".
     */
    public String side;
    /**
     * A string, joined into the title exactly as received.
     */
    public String minute;
    public Score scores;
    public String thumb;
    /**
     * Incoming player; out is the player leaving.
     */
    public SubDetail in;
    public SubDetail out;

    @Override
    public int getRowLayout() {
        return R.layout.list_item_event_detail_substitution;
    }

    @Override
    public EventDetailActivity.EventType getEventType() {
        return EventDetailActivity.EventType.SUBSTITUTION;
    }

    @Override
    public void bindData(View view, boolean registerCache, EventItem eventItem, InGameEvent event) {
        ViewHolder holder;
        // On a new view the children are found and stored in the tag. With false, the tag must
        // already hold this class's ViewHolder.
        if (registerCache) {
            holder = new ViewHolder();
            holder.title = (TextView)view.findViewById(R.id.list_item_event_detail_title_right);
            holder.subHeading = (TextView)view.findViewById(R.id.list_item_event_detail_sub_heading_blue);
            holder.eventDetailLineOne = (TextView)view.findViewById(R.id.event_detail_line_one);
            holder.eventDetailLineTwo = (TextView)view.findViewById(R.id.event_detail_line_two);
            holder.image = (ImageView)view.findViewById(R.id.list_item_event_detail_sub_image);
            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }

        // Example: minute "67" and side "home" give "67' " followed by the home team's name.
        String title = minute + "' " + getTeamName(eventItem,side);
        holder.title.setText(title);
        holder.subHeading.setText(DateUtils.formatTimeAgoIfLastWeek(event.mDate.getTime()));
        // Two leading spaces indent each name within its line. Both in and out must be non-null,
        // or reading name throws a NullPointerException.
        holder.eventDetailLineOne.setText("  " + in.name);
        holder.eventDetailLineTwo.setText("  " + out.name);
        // The thumbnail is loaded with no null check, unlike the kick-off rows.
        PicassoFix.with(view.getContext()).load(thumb).into(holder.image);
    }

    /**
     * Player entry for one end of the swap, filled by Gson from its own id, name and shirtNumber
     * keys; bindData reads only name.
     */
    public static class SubDetail {
        public String id;
        public String name;
        public String shirtNumber;
    }

    static class ViewHolder {
        TextView title;
        TextView subHeading;
        TextView eventDetailLineOne;
        TextView eventDetailLineTwo;
        ImageView image;
    }
}
