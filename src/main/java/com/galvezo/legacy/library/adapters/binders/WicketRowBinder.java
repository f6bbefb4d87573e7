/*
 * Fills a cricket wicket row from NewsItem.DataCricketWicket with a "Wicket! " title, a relative
 * time and two HTML-formatted lines that formatContentLines builds from the CricketWicket payload.
 * Tapping the row opens EventDetailActivity for the payload's eventid.
 */
package com.galvezo.legacy.library.adapters.binders;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.galvezo.legacy.library.adapters.rootholders.BlankWicketRowHolder;
import com.galvezo.legacy.library.model.NewsItem;
import com.galvezo.legacy.library.util.DateUtils;
import com.galvezo.shared.activities.EventDetailActivity;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.CricketWicket;

public class WicketRowBinder extends RootBinder<BlankWicketRowHolder> {

    @Override
    protected void setData(NewsItem.Data uncastData, final View root, BlankWicketRowHolder holder) {
        final NewsItem.DataCricketWicket specificData = (NewsItem.DataCricketWicket) uncastData;
        holder.title.setText("Wicket! " + specificData.payload.title);
        // Seconds are scaled to milliseconds before getTimeInterval, as in the tweet and video
        // binders.
        holder.time.setText(DateUtils.getTimeInterval(specificData.datetime * 1000L));
        WicketRowBinder.formatContentLines(specificData.payload.wicket, holder.contents, holder.contents2);

        root.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = EventDetailActivity.getStartIntentWithExtras(root.getContext(), specificData.payload.eventid, true);
                root.getContext().startActivity(intent);
            }

        });
    }

    @Override
    public BlankWicketRowHolder createHolderObject() {
        return new BlankWicketRowHolder();
    }


    /**
     * Builds line one from the player name, runs and balls: longStr "Name", runs 45 and balls 60
     * give "<b>Batsman: </b>Name 45 (60)</br>", which Html.fromHtml renders with a bold label.
     * Line two is whatever HTML formatDismissalLine returns. cricketWicket, player and cardName
     * must be non-null.
     */
    private static void formatContentLines(CricketWicket cricketWicket, TextView lineOne, TextView lineTwo) {
        String batsmanContent = cricketWicket.player.cardName.longStr + " " + cricketWicket.runs + " ("+cricketWicket.balls+")";
        String batsmanLine = "<b>Batsman: </b>"+ batsmanContent + "</br>";
        lineOne.setText(Html.fromHtml(batsmanLine));

        String dismissalLine = cricketWicket.formatDismissalLine();
        lineTwo.setText(Html.fromHtml(dismissalLine));
    }

}
