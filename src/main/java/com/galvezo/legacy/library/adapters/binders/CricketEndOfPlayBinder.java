/*
 * Binds an end-of-play cricket item into the shared cricket play holder: the end-of-play heading,
 * the item's age, both team names with their scores and a thumbnail. A click opens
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

public class CricketEndOfPlayBinder extends RootBinder<BlankCricketPlayHolder> {

    @Override
    protected void setData(NewsItem.Data uncastData, View root, BlankCricketPlayHolder holder) {

        final NewsItem.DataCricketStartAndEndOfPlay specificData = (NewsItem.DataCricketStartAndEndOfPlay) uncastData;

        //update the UI elements with the item contents
        holder.title.setText(R.string.event_detail_heading_time_end_of_play);
        // Seconds are turned into milliseconds before DateUtils measures the interval.
        holder.subHeading.setText(DateUtils.getTimeInterval(specificData.datetime * 1000L));
        holder.lineOne.setText(specificData.payload.teams.home);
        holder.lineTwo.setText(specificData.payload.teams.away);
        // Scores come from the payload's cricket score, so payload, teams and cricketScore must be
        // non-null; a null throws, and the adapter shows its error row.
        holder.scoreHome.setText(specificData.payload.cricketScore.getHomeDisplayString());
        holder.scoreAway.setText(specificData.payload.cricketScore.getAwayDisplayString());

        // A null thumb shows the placeholder drawable, overwriting any picture left by a recycled
        // row.
        if (specificData.payload.thumb == null)
            holder.smallImg.setImageResource(R.drawable.galvezo_placeholder);
        else mPicasso.load(specificData.payload.thumb).into(holder.smallImg);

        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //launch the activity for this item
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
