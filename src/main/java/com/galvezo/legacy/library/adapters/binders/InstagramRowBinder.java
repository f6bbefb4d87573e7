/*
 * Binds an Instagram item into the large-image row: the trimmed author as title and again in the
 * by-line, the item's age, a linkified caption, a fixed Instagram icon, the large image and a
 * small photo.
 */
package com.galvezo.legacy.library.adapters.binders;

import android.text.util.Linkify;
import android.view.View;

import com.galvezo.legacy.library.adapters.rootholders.BlankLargeImgRowHolder;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.model.NewsItem;
import com.galvezo.legacy.library.util.DateUtils;

public class InstagramRowBinder extends RootBinder<BlankLargeImgRowHolder> {

    @Override
    protected void setData(NewsItem.Data uncastData, View root, BlankLargeImgRowHolder holder) {

        final NewsItem.DataInstagram specificData = (NewsItem.DataInstagram) uncastData;

        // A null author shows no title, so a recycled row does not keep the previous one.
        String author = specificData.payload.author;
        holder.titleTv.setText((author != null) ? author.trim() : "");

        // Seconds are turned into milliseconds for DateUtils.
        holder.date.setText(DateUtils.getTimeInterval(specificData.datetime * 1000L));
        holder.mainText.setText(specificData.payload.caption);
        Linkify.addLinks(holder.mainText, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS | Linkify.MAP_ADDRESSES);
        holder.author.setText("by " + specificData.payload.author);
        holder.icon.setImageResource(R.drawable.news_icon_instagram);

        // The large image area is made visible and loaded on every bind; payload.image must be
        // non-null, or the call throws and the adapter shows its error row.
        holder.lrgImgHolder.setVisibility(View.VISIBLE);
        mPicasso.load(specificData.payload.image.url).into(holder.lrgImg);
        // A null thumb clears any photo, or pending load, from a recycled row.
        if (specificData.payload.thumb != null)
            mPicasso.load(specificData.payload.thumb).into(holder.smallPhoto);
        else {
            mPicasso.cancelRequest(holder.smallPhoto);
            holder.smallPhoto.setImageDrawable(null);
        }

        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //could launch some detail activity here
            }
        });
    }

    /**
     * Returns a new holder on each call; the adapter calls this only when it has no view to
     * recycle.
     */
    @Override
    public BlankLargeImgRowHolder createHolderObject() {
        return new BlankLargeImgRowHolder();
    }


}
