package com.galvezo.legacy.library.adapters.binders;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;

import com.galvezo.legacy.library.adapters.rootholders.BlankEspnVideoRowHolder;
import com.galvezo.legacy.library.model.NewsItem;
import com.galvezo.legacy.library.util.DateUtils;

public class EspnVideoRowBinder extends RootBinder<BlankEspnVideoRowHolder> {

    @Override
    public void setData(NewsItem.Data uncastData, View root, BlankEspnVideoRowHolder holder) {
        final NewsItem.DataEspnVideo specificData = (NewsItem.DataEspnVideo) uncastData;
        // A null title shows no title, so a recycled row does not keep the previous one.
        String title = specificData.payload.title;
        holder.title.setText((title != null) ? title.trim() : "");

        // The time is given in seconds and is multiplied by 1000.
        holder.date.setText(DateUtils.getTimeInterval(specificData.datetime * 1000L));
        holder.author.setText("by " + specificData.payload.source);
        holder.mainText.setText(specificData.payload.description);
        Linkify.addLinks(holder.mainText, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS | Linkify.MAP_ADDRESSES);

        if (!TextUtils.isEmpty(specificData.payload.thumb)) mPicasso.load(specificData.payload.thumb).into(holder.thumb);
        // Without a video link the listener is cleared, so a recycled row does not keep the one
        // from the item it showed before.
        if (!TextUtils.isEmpty(specificData.payload.video)) {
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent videoIntent = new Intent();
                    // The intent has no action or component, so it relies entirely on the system
                    // to resolve it from the data and type.
                    videoIntent.setDataAndType(Uri.parse(specificData.payload.video), "text/html");
                    mContext.startActivity(videoIntent);
                }
            });
        } else {
            root.setOnClickListener(null);
        }
    }

    @Override
    public BlankEspnVideoRowHolder createHolderObject() {
        return new BlankEspnVideoRowHolder();
    }
}
