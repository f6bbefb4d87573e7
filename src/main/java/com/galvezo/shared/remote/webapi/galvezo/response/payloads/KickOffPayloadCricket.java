/*
 * Binds a cricket start-of-play row from this payload. The list inflates the layout that
 * getRowLayout returns, and getEventType tags the row as KICK_OFF_CRICKET. bindData fills the row
 * with a fixed heading, the event time, both team names and an optional thumbnail. Child views are
 * cached in a ViewHolder kept as the view's tag, and the registerCache flag decides whether a call
 * looks them up or reuses them.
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

public class KickOffPayloadCricket extends Payload {

    /**
     * Thumbnail address for the row; when null, bindData shows the bundled placeholder instead of
     * loading an image.
     */
    public String thumb;

    @Override
    public int getRowLayout() {
        return R.layout.list_item_generic_start_and_end_of_play_cricket;
    }

    @Override
    public EventDetailActivity.EventType getEventType() {
        return EventDetailActivity.EventType.KICK_OFF_CRICKET;
    }

    @Override
    public void bindData(View view, boolean registerCache, EventItem eventItem, InGameEvent event) {
        ViewHolder holder;
        // Pass true for a freshly inflated view, so each child is found once and the holder is
        // saved as the tag. Pass false only when the tag already holds this class's ViewHolder;
        // otherwise the cast throws ClassCastException, or a null tag gives a NullPointerException
        // below.
        if (registerCache) {
            holder = new ViewHolder();
            holder.title = (TextView)view.findViewById(R.id.list_item_event_detail_title);
            holder.subHeading = (TextView)view.findViewById(R.id.list_item_event_detail_sub_heading_blue);
            holder.eventDetailLineOne = (TextView)view.findViewById(R.id.event_detail_sop_line_one);
            holder.eventDetailLineTwo = (TextView)view.findViewById(R.id.event_detail_sop_line_two);
            holder.image = (ImageView) view.findViewById(R.id.list_item_event_detail_sub_image);
            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }

        holder.title.setText(R.string.event_detail_heading_time_start_of_play);
        holder.subHeading.setText(DateUtils.formatTimeAgoIfLastWeek(event.mDate.getTime()));
        // Home is attractions[0] and away is attractions[1], through Payload.getTeamName.
        holder.eventDetailLineOne.setText(getTeamName(eventItem,"home"));
        holder.eventDetailLineTwo.setText(getTeamName(eventItem,"away"));

        // With no thumbnail, any pending request aimed at this recycled image view is cancelled
        // first, so a finished load cannot replace the placeholder afterwards.
        if (thumb == null) {
            PicassoFix.with(view.getContext()).cancelRequest(holder.image);
            holder.image.setImageResource(R.drawable.galvezo_placeholder);
        } else {
            PicassoFix.with(view.getContext()).load(thumb).into(holder.image);
        }
    }

    static class ViewHolder {
        TextView title;
        TextView subHeading;
        TextView eventDetailLineOne;
        TextView eventDetailLineTwo;
        ImageView image;
    }
}
