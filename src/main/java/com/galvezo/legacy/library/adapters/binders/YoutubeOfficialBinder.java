package com.galvezo.legacy.library.adapters.binders;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;

import com.galvezo.legacy.library.adapters.rootholders.BlankYoutubeOfficialRowHolder;
import com.galvezo.legacy.library.model.NewsItem;
import com.galvezo.legacy.library.util.DateUtils;
import com.keyes.youtube.OpenYouTubePlayerActivity;

public class YoutubeOfficialBinder extends RootBinder<BlankYoutubeOfficialRowHolder> {

    @Override
    public void setData(NewsItem.Data uncastData, final View root, BlankYoutubeOfficialRowHolder holder) {
        final NewsItem.DataYoutubeOfficial specificData = (NewsItem.DataYoutubeOfficial) uncastData;

        String title = specificData.title;
        // A null title clears the previous text on a recycled view.
        if (title != null) {
            holder.title.setText(title.trim());
        } else {
            holder.title.setText("");
        }
        holder.author.setText(specificData.author);
        // date must be non-null, since longValue() unboxes it. It holds seconds, so 120 becomes
        // 120000 milliseconds.
        holder.date.setText(DateUtils.getTimeInterval(specificData.date.longValue() * 1000L));

        holder.mainText.setText(specificData.excerpt);
        Linkify.addLinks(holder.mainText, Linkify.ALL);

        // TextUtils.isEmpty treats both null and "" as having no thumbnail, and then nothing is
        // loaded and the view is cleared.
        if (!TextUtils.isEmpty(specificData.thumbnail)) {
            mPicasso.load(specificData.thumbnail).into(holder.thumb);
        } else {
            mPicasso.cancelRequest(holder.thumb);
            holder.thumb.setImageDrawable(null);
        }

        root.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String youTubeId = specificData.content.replace("http://www.youtube.com/embed/", "");
                Intent intentVideo = new Intent(null, Uri.parse("ytv://" + youTubeId), root.getContext(), OpenYouTubePlayerActivity.class);
                root.getContext().startActivity(intentVideo);
            }

        });
    }

    @Override
    public BlankYoutubeOfficialRowHolder createHolderObject() {
        return new BlankYoutubeOfficialRowHolder();
    }
}
