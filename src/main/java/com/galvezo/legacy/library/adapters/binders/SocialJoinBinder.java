/*
 * Fills a row announcing that a friend has joined: the user's name, a timestamp, a fixed sentence,
 * and the user's image or a placeholder. The row gets a click listener that does nothing.
 */
package com.galvezo.legacy.library.adapters.binders;

import android.view.View;

import com.galvezo.legacy.library.adapters.rootholders.BlankSmallThumbHolder;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.model.NewsItem;
import com.galvezo.legacy.library.util.DateUtils;

public class SocialJoinBinder extends RootBinder<BlankSmallThumbHolder> {

    @Override
    protected void setData(final NewsItem.Data uncastData, View root, final BlankSmallThumbHolder holder) {

        final NewsItem.DataSocialJoin specificData = (NewsItem.DataSocialJoin)uncastData;

        holder.icon.setImageResource(R.drawable.news_icon_galvezo_man);
        holder.title.setText(specificData.payload.user.name);
        holder.date.setText(DateUtils.getTimeInterval(specificData.datetime * 1000L));

        String text = "Your friend " + specificData.payload.user.name + " has just joined galvezo!";
        holder.mainText.setText(text);

        // A null image URL falls back to the placeholder, so a reused row never keeps an older
        // photo.
        if (specificData.payload.user.image == null) {
            holder.thumb.setImageResource(R.drawable.galvezo_placeholder);
        }
        else {
            mPicasso.load(specificData.payload.user.image).into(holder.thumb);
        }

        // The empty listener replaces any handler the reused row had; setting a listener also
        // makes the view clickable.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }

    @Override
    public BlankSmallThumbHolder createHolderObject() {
        return new BlankSmallThumbHolder();
    }
}
