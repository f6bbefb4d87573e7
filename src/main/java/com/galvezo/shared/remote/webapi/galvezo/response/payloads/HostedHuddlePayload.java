/*
 * Represents a hosted huddle tied to a game and shows it as a tappable row in the event detail
 * list. bindData installs a click listener that opens HuddleChatHostedActivity with this payload's
 * huddle id, event id and title. It then fills the time, game title, huddle title and game image.
 * The nested Event type carries the game title and image URL that the row shows.
 */
package com.galvezo.shared.remote.webapi.galvezo.response.payloads;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.model.EventItem;
import com.galvezo.shared.activities.EventDetailActivity;
import com.galvezo.shared.activities.HuddleChatHostedActivity;
import com.galvezo.shared.remote.picasso.PicassoFix;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.InGameEvent;
import com.galvezo.shared.util.DateUtils;

public class HostedHuddlePayload extends Payload {

    /**
     * This must be non-null when bound, because bindData reads its title and image.
     */
    public Event event;
    public String title;
    public String eventid;
    public String _id; //  huddle

    @Override
    public int getRowLayout() {
        return R.layout.list_item_event_detail_hosted_huddle;
    }

    @Override
    public EventDetailActivity.EventType getEventType() {
        return EventDetailActivity.EventType.HOSTED_HUDDLE;
    }

    @Override
    public void bindData(View convertView, boolean newView, EventItem eventItem, InGameEvent inGameEvent) {
        // The listener is replaced on every bind, so a recycled row opens this payload's huddle.
        // It reads _id, eventid and title when tapped, not when bound.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Intent is built from the tapped view's context, so it needs no stored
                // Context.
                Intent i = HuddleChatHostedActivity.getIntent(v.getContext(), _id, false, eventid, title);
                v.getContext().startActivity(i);
            }
        });
        ViewHolder holder;
        // A new view gets its views looked up and tagged. A recycled view must carry this class's
        // ViewHolder, or the cast fails.
        if (newView) {
            holder = new ViewHolder();
            holder.subHeading = (TextView) convertView.findViewById(R.id.list_item_event_detail_sub_heading_blue);
            holder.titleTv = (TextView) convertView.findViewById(R.id.list_item_event_detail_hh_game);
            holder.huddleTitleTv = (TextView) convertView.findViewById(R.id.list_item_event_detail_hh_title);
            holder.image = (ImageView) convertView.findViewById(R.id.list_item_event_detail_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Date.getTime supplies epoch milliseconds for the relative time in the blue sub-heading.
        holder.subHeading.setText(DateUtils.formatTimeAgoIfLastWeek(inGameEvent.mDate.getTime()));
        // The game's title goes on one line, and the huddle's own title on the other.
        holder.titleTv.setText(event.title);
        holder.huddleTitleTv.setText(title);
        // The game image URL from event is loaded through PicassoFix into the row's image view.
        PicassoFix.with(convertView.getContext()).load(event.image).into(holder.image);
    }

    /**
     * Caches the four child views this row updates.
     */
    static class ViewHolder {
        TextView subHeading;
        TextView titleTv;
        TextView huddleTitleTv;
        ImageView image;
    }

    /**
     * Game details reached through the event field. bindData shows title as text and loads image
     * as a URL.
     */
    public static class Event {
        public String title;
        public String image;
    }

}
