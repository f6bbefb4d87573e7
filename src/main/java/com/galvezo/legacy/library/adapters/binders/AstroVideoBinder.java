/*
 * Binds an Astro video item into its row: trimmed title, a fixed author line, the item's age, a
 * linkified excerpt and a thumbnail. It also sets a click that records an analytics event and then
 * opens VideoDetailActivity for the item.
 */
package com.galvezo.legacy.library.adapters.binders;

import android.content.Intent;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;

import com.galvezo.legacy.library.adapters.rootholders.BlankAstroVideoRowHolder;
import com.galvezo.legacy.library.model.NewsItem;
import com.galvezo.legacy.library.util.DateUtils;
import com.galvezo.legacy.library.util.TagUtil;
import com.galvezo.shared.activities.VideoDetailActivity;
import com.google.android.gms.tagmanager.DataLayer;

import java.util.Map;

public class AstroVideoBinder extends RootBinder<BlankAstroVideoRowHolder> {


    @Override
    public void setData(NewsItem.Data uncastData, View root, BlankAstroVideoRowHolder holder) {
        final NewsItem.DataAstroVideo specificData = (NewsItem.DataAstroVideo) uncastData;
        // A null title shows no title, so a recycled row does not keep the previous one.
        String title = specificData.title;
        holder.title.setText((title != null) ? title.trim() : "");

        holder.author.setText("By Stadium Astro");
        // The date is in seconds; multiplying by 1000L gives milliseconds as a long, e.g.
        // 1500000000 becomes 1500000000000.
        holder.date.setText(DateUtils.getTimeInterval(specificData.date * 1000L));
        holder.mainText.setText(specificData.excerpt);
        Linkify.addLinks(holder.mainText, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS | Linkify.MAP_ADDRESSES);

        // Without a thumbnail URL the pending load is cancelled and the image cleared, so a
        // recycled row neither keeps nor later receives the earlier item's picture.
        if (!TextUtils.isEmpty(specificData.thumbnail)) mPicasso.load(specificData.thumbnail).into(holder.thumb);
        else {
            mPicasso.cancelRequest(holder.thumb);
            holder.thumb.setImageDrawable(null);
        }

        // A new listener is set on every bind, replacing the recycled row's one; the event label
        // uses the title as given, untrimmed.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Map<String, Object> mapDataLayer = DataLayer.mapOf(
                        "event", "userAction",
                        "screenName", "Video",
                        "eventCategory", "View",
                        "eventAction", "Video",
                        "eventLabel", String.format("Video: %s", specificData.title)
                );

                TagUtil.tagEvent(root.getContext(), mapDataLayer);

                Intent intent = VideoDetailActivity.getIntent(root.getContext(), specificData);
                root.getContext().startActivity(intent);

            }
        });
    }

    @Override
    public BlankAstroVideoRowHolder createHolderObject() {
        return new BlankAstroVideoRowHolder();
    }
}
