/*
 * Fills a row showing that a user gave an article a thumb up or down. The icon and the verb come
 * from the item type ("down" or anything else), and the text is HTML with escaped names and a bold
 * quoted title. A row click opens the rated article by its id and title.
 */
package com.galvezo.legacy.library.adapters.binders;

import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.galvezo.legacy.library.activities.NewsItemHtmlFragmentActivity;
import com.galvezo.legacy.library.adapters.rootholders.BlankSmallThumbHolder;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.model.NewsItem;
import com.galvezo.legacy.library.util.DateUtils;
import com.galvezo.shared.remote.AccountHelper;

public class SocialThumbBinder extends RootBinder<BlankSmallThumbHolder> {

    @Override
    protected void setData(final NewsItem.Data uncastData, final View root, final BlankSmallThumbHolder holder) {

        final NewsItem.DataSocialThumb specificData = (NewsItem.DataSocialThumb) uncastData;

        // Only the exact string "down" picks the thumbs-down icon; any other type shows thumbs-up.
        if (specificData.payload.item.type.equals("down"))
            holder.icon.setImageResource(R.drawable.news_icon_thumbs_down);
        else
            holder.icon.setImageResource(R.drawable.news_icon_thumbs_up);

        holder.title.setText(specificData.payload.user.name);
        holder.date.setText(DateUtils.getTimeInterval(specificData.datetime * 1000L));
        // fromHtml renders the <b> tags from getMainText as bold text.
        holder.mainText.setText(Html.fromHtml(getMainText(specificData)));

        if (specificData.payload.user.image == null) {
            holder.thumb.setImageResource(R.drawable.galvezo_placeholder);
        } else {
            mPicasso.load(specificData.payload.user.image).into(holder.thumb);
        }

        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The article id and title come from the rated item, not from this row's own id.
                Intent intent = new Intent(mContext, NewsItemHtmlFragmentActivity.class);
                intent.putExtra("ArticleId", specificData.payload.item.id);
                intent.putExtra("ArticleTitle", specificData.payload.item.payload.title);
                root.getContext().startActivity(intent);

            }
        });


    }

    /**
     * Examples: Ann with type "down" gives Ann dislikes <b>"Title"</b>; the signed-in user with
     * type "up" gives You like <b>"Title"</b>. The user name and title are HTML-escaped, and a
     * null becomes "null".
     */
    private String getMainText(NewsItem.DataSocialThumb specificData) {

        StringBuilder builder = new StringBuilder();

        boolean isYou = AccountHelper.getAuthId().equals(specificData.payload.user.id);

        if (isYou)
            builder.append("You ");
        else
            builder.append(TextUtils.htmlEncode(String.valueOf(specificData.payload.user.name)) + " ");

        // "dis" is added right before "like" or "likes" to form the negative verb.
        if (specificData.payload.item.type.equals("down"))
            builder.append("dis");

        if (isYou)
            builder.append("like ");
        else
            builder.append("likes ");

        builder.append("<b>\"");
        builder.append(TextUtils.htmlEncode(String.valueOf(specificData.payload.item.payload.title)));
        builder.append("\"</b>");

        return builder.toString();
    }

    @Override
    public BlankSmallThumbHolder createHolderObject() {
        return new BlankSmallThumbHolder();
    }
}
