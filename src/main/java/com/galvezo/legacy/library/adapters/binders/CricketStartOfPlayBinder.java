/*
 * Binds a start-of-play cricket item into the cricket play holder it shares with the end-of-play
 * binder: start heading, the item's age, team names, zero scores and a thumbnail. A click opens
 * EventDetailActivity for the event.
 */
package com.galvezo.legacy.library.adapters.binders;

import android.content.Intent;
import android.view.View;

import com.galvezo.legacy.library.adapters.rootholders.BlankCricketPlayHolder;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.model.NewsItem;
import com.galvezo.legacy.library.util.DateUtils;
import com.galvezo.shared.activities.EventDetailActivity;

public class CricketStartOfPlayBinder extends RootBinder<BlankCricketPlayHolder> {

    @Override
    public void setData(NewsItem.Data uncastData, View root, BlankCricketPlayHolder holder) {

        final NewsItem.DataCricketStartAndEndOfPlay specificData = (NewsItem.DataCricketStartAndEndOfPlay) uncastData;

        //update the UI elements with the item contents
        holder.title.setText(R.string.event_detail_heading_time_start_of_play);
        holder.subHeading.setText(DateUtils.getTimeInterval(specificData.datetime * 1000L));
        holder.lineOne.setText(specificData.payload.teams.home);
        holder.lineTwo.setText(specificData.payload.teams.away);
        // Scores are written as "0" every time, which also replaces scores left by an end-of-play
        // row recycled into this one.
        holder.scoreHome.setText("0");
        holder.scoreAway.setText("0");
        // A null thumb falls back to the placeholder drawable.
        if (specificData.payload.thumb == null)
            holder.smallImg.setImageResource(R.drawable.galvezo_placeholder);
        else mPicasso.load(specificData.payload.thumb).into(holder.smallImg);

        // The listener is replaced on every bind, so it always targets this item's event id.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent detailIntent = EventDetailActivity.getStartIntentWithExtras(root.getContext(), specificData.eventid, true);
                root.getContext().startActivity(detailIntent);
            }
        });
    }

    @Override
    public BlankCricketPlayHolder createHolderObject() {
        return new BlankCricketPlayHolder();
    }
}
