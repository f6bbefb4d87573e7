/*
 * Holds a cricket wicket and binds it into the wicket row. The row shows a title built from the
 * dismissed batsman's name, runs and balls, the event time, and a dismissal line rendered from
 * HTML. bindData caches the four text views in a ViewHolder tag, then passes the wicket and two of
 * the views to formatContentLines.
 */
package com.galvezo.shared.remote.webapi.galvezo.response.payloads;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.model.EventItem;
import com.galvezo.shared.activities.EventDetailActivity;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.CricketWicket;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.InGameEvent;
import com.galvezo.shared.util.DateUtils;

public class WicketPayload extends Payload {

    /**
     * Wicket details from the event; bindData reads its player name, runs, balls and dismissal
     * line.
     */
    public CricketWicket wicket;

    @Override
    public int getRowLayout() {
        return R.layout.list_item_generic_cricket_wicket;
    }

    @Override
    public EventDetailActivity.EventType getEventType() {
        return EventDetailActivity.EventType.WICKET;
    }

    @Override
    public void bindData(View view, boolean registerCache, EventItem eventItem, InGameEvent event) {
        ViewHolder holder;
        // First bind of a view stores the looked-up text views as its tag; later binds with false
        // cast that tag back.
        if (registerCache) {
            holder = new ViewHolder();
            holder.title = (TextView)view.findViewById(R.id.generic_row_wicket_title);
            holder.time = (TextView)view.findViewById(R.id.generic_row_wicket_time);
            holder.contents = (TextView)view.findViewById(R.id.generic_row_wicket_content);
            holder.contents2 = (TextView)view.findViewById(R.id.generic_row_wicket_content2);
            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }

        // formatContentLines below writes the full title, replacing this text.
        holder.title.setText("Wicket!");
        holder.time.setText(DateUtils.formatTimeAgoIfLastWeek(event.getTimestampMs()));
        formatContentLines(wicket, holder.title, holder.contents);
        // Cleared on each bind so a recycled view keeps no earlier text on the second content
        // line.
        holder.contents2.setText("");
    }

    /**
     * Example: a longStr of "A. Batter", 45 runs and 80 balls give the title "Wicket! A. Batter 45
     * (80)". The dismissal line from formatDismissalLine is parsed by Html.fromHtml, so its markup
     * becomes styled text rather than visible tags.
     */
    private static void formatContentLines(CricketWicket wicket, TextView titleView, TextView contentView) {
        String batsmanInfo = "";
        batsmanInfo += wicket.player.cardName.longStr + " " + wicket.runs + " (" + wicket.balls + ")";

        String title = "Wicket! " + batsmanInfo;
        titleView.setText(title);

        String content = wicket.formatDismissalLine();
        contentView.setText(Html.fromHtml(content));
    }

    static class ViewHolder {
        TextView title;
        TextView time;
        TextView contents;
        TextView contents2;
    }
}
