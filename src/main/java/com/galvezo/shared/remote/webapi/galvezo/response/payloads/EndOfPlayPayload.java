/*
 * Carries an end-of-play event and renders it in a layout that has a left and right score cell on
 * each team line. On the first bind of a view, bindData caches the layout's views in a ViewHolder.
 * On each bind it writes the heading, time, home and away scores, team names and thumbnail. Only
 * the left score cells get values, and the right ones are blanked.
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

public class EndOfPlayPayload extends Payload {

    public String side;
    public String thumb;
    /**
     * This field is named score, not scores as in the other payloads, and it must be non-null
     * because bindData dereferences it.
     */
    public Score score;

    @Override
    public int getRowLayout() {
        // This layout has two score cells per team line, which is why the holder keeps four score
        // views.
        return R.layout.list_item_generic_start_and_end_of_play_cricket;
    }

    @Override
    public EventDetailActivity.EventType getEventType() {
        return EventDetailActivity.EventType.END_OF_PLAY;
    }

    @Override
    public void bindData(View convertView, boolean newView, EventItem eventItem, InGameEvent inGameEvent) {
        ViewHolder holder;
        // A new view gets its views looked up and stored as a tag. A recycled view must already
        // carry this class's ViewHolder, or the cast fails.
        if (newView) {
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.list_item_event_detail_title);
            holder.subHeading = (TextView) convertView.findViewById(R.id.list_item_event_detail_sub_heading_blue);
            holder.goalOne = (TextView) convertView.findViewById(R.id.event_detail_sop_line_one_score_left);
            holder.goalOneRight = (TextView) convertView.findViewById(R.id.event_detail_sop_line_one_score_right);
            holder.goalTwo = (TextView) convertView.findViewById(R.id.event_detail_sop_line_two_score_left);
            holder.goalTwoRight = (TextView) convertView.findViewById(R.id.event_detail_sop_line_two_score_right);
            holder.eventDetailLineOne = (TextView) convertView.findViewById(R.id.event_detail_sop_line_one);
            holder.eventDetailLineTwo = (TextView) convertView.findViewById(R.id.event_detail_sop_line_two);
            holder.image = (ImageView) convertView.findViewById(R.id.list_item_event_detail_sub_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The heading comes from a string resource, so it follows the app's localisation.
        holder.title.setText(R.string.event_detail_heading_time_end_of_play);
        // Date.getTime passes the event time in epoch milliseconds to the relative-time formatter.
        holder.subHeading.setText(DateUtils.formatTimeAgoIfLastWeek(inGameEvent.mDate.getTime()));
        holder.goalOne.setText(score.home);
        // The right-hand score cells are set to empty text on every bind, so no text from an
        // earlier use of the view stays visible.
        holder.goalOneRight.setText("");
        holder.goalTwo.setText(score.away);
        holder.goalTwoRight.setText("");
        // Team lines use fixed "home" and "away" keys, matching the order of the score cells
        // above.
        holder.eventDetailLineOne.setText(getTeamName(eventItem, "home"));
        holder.eventDetailLineTwo.setText(getTeamName(eventItem, "away"));
        // The thumbnail is loaded through PicassoFix into the sub-image view of this row.
        PicassoFix.with(convertView.getContext()).load(thumb).into(holder.image);
    }

    /**
     * Caches the layout's child views, including both score columns.
     */
    static class ViewHolder {
        TextView title;
        TextView subHeading;
        TextView goalOne;
        TextView goalOneRight;
        TextView goalTwo;
        TextView goalTwoRight;
        TextView eventDetailLineOne;
        TextView eventDetailLineTwo;
        ImageView image;
    }

}
