/*
 * Binds an ESPN image item into its row: the trimmed description as title and again in full as
 * linkified main text, the item's age, an author line, a profile thumbnail and an optional large
 * image. No click listener is set.
 */
package com.galvezo.legacy.library.adapters.binders;

import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;

import com.galvezo.legacy.library.adapters.rootholders.BlankEspnImageRowHolder;
import com.galvezo.legacy.library.model.NewsItem;
import com.galvezo.legacy.library.util.DateUtils;

public class EspnImageRowBinder extends RootBinder<BlankEspnImageRowHolder> {

    @Override
    public void setData(NewsItem.Data uncastData, View root, BlankEspnImageRowHolder holder) {
        final NewsItem.DataEspnImage specificData = (NewsItem.DataEspnImage) uncastData;
        // A null description shows no title, so a recycled row does not keep the previous one.
        String description = specificData.payload.description;
        holder.title.setText((description != null) ? description.trim() : "");

        // The datetime is in seconds and is turned into milliseconds for DateUtils.
        holder.date.setText(DateUtils.getTimeInterval(specificData.datetime * 1000L));
        holder.author.setText("by " + specificData.payload.author);
        holder.mainText.setText(specificData.payload.description);
        // Linkify runs after setText because it adds spans to the text already set; setting the
        // text again would drop them.
        Linkify.addLinks(holder.mainText, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS | Linkify.MAP_ADDRESSES);

        // An empty or null profile URL cancels any pending load and clears the thumbnail, so a
        // recycled row shows no stale picture.
        if (!TextUtils.isEmpty(specificData.payload.thumbProfile)) mPicasso.load(specificData.payload.thumbProfile).into(holder.thumb);
        else {
            mPicasso.cancelRequest(holder.thumb);
            holder.thumb.setImageDrawable(null);
        }
        // Without an image the large image area is hidden, so a recycled holder does not show
        // the earlier item's picture.
        if (!TextUtils.isEmpty(specificData.payload.image)) {
            holder.largeImageHolder.setVisibility(View.VISIBLE);
            mPicasso.load(specificData.payload.image).into(holder.largeImage);
        } else {
            holder.largeImageHolder.setVisibility(View.GONE);
        }
    }

    @Override
    public BlankEspnImageRowHolder createHolderObject() {
        return new BlankEspnImageRowHolder();
    }
}
