/*
 * Fills a check-in row: the user's name as title, a timestamp, an HTML sentence with the event
 * title in bold, and the user's image or a placeholder. A row click only logs a warning.
 */
package com.galvezo.legacy.library.adapters.binders;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galvezo.legacy.library.adapters.rootholders.BlankSmallThumbHolder;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.model.NewsItem;
import com.galvezo.legacy.library.util.DateUtils;
import com.galvezo.shared.util.XLog;

public class SocialCheckInBinder extends RootBinder<BlankSmallThumbHolder> {

    @Override
    protected void setData(final NewsItem.Data uncastData, View root, final BlankSmallThumbHolder holder) {

        final NewsItem.DataSocialCheckIn specificData = (NewsItem.DataSocialCheckIn)uncastData;

        holder.icon.setImageResource(R.drawable.news_icon_social_like);
        holder.title.setText(specificData.payload.user.name);
        holder.date.setText(DateUtils.getTimeInterval(specificData.datetime * 1000L));
        setCheckInText(holder.mainText, specificData);

        // Without an image URL the placeholder resource is set, which also replaces any image left
        // from the row's previous item.
        if (specificData.payload.user.image == null) {
            holder.thumb.setImageResource(R.drawable.galvezo_placeholder);
        }
        else {
            mPicasso.load(specificData.payload.user.image).into(holder.thumb);
        }

        // A log-only listener still replaces any listener left on the reused row.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XLog.w("ignoring click as now way to tell if cricket event or not - need more data");
            }
        });

    }

    @Override
    public BlankSmallThumbHolder createHolderObject() {
        return new BlankSmallThumbHolder();
    }


    private static void setCheckInText(TextView tv, NewsItem.DataSocialCheckIn specificData) {

        // Only the event title is bold; names are escaped, so markup characters in them show as
        // text.
        String text = TextUtils.htmlEncode(String.valueOf(specificData.payload.user.name)) + " is following <b>" + TextUtils.htmlEncode(String.valueOf(specificData.payload.event.title)) + "</b>";

        tv.setText(Html.fromHtml(text));
    }
}
