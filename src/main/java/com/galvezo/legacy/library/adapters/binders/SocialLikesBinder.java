/*
 * Fills a row showing that a user likes attractions: the user's name, a timestamp, the user's
 * image or a placeholder, and a sentence listing the attractions. When the liked user is the
 * signed-in account, the sentence uses "You like"; a click does nothing.
 */
package com.galvezo.legacy.library.adapters.binders;

import android.view.View;
import android.widget.TextView;

import com.galvezo.legacy.library.adapters.rootholders.BlankSmallThumbHolder;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.model.NewsItem;
import com.galvezo.legacy.library.util.DateUtils;
import com.galvezo.shared.remote.AccountHelper;

public class SocialLikesBinder extends RootBinder<BlankSmallThumbHolder> {

    @Override
    protected void setData(final NewsItem.Data uncastData, View root, final BlankSmallThumbHolder holder) {

        final NewsItem.DataSocialLike specificData = (NewsItem.DataSocialLike)uncastData;

        holder.icon.setImageResource(R.drawable.news_icon_social_like);
        holder.title.setText(specificData.payload.user.name);
        holder.date.setText(DateUtils.getTimeInterval(specificData.datetime * 1000L));
        setLikesText(holder.mainText, specificData);

        if (specificData.payload.user.image == null) {
            holder.thumb.setImageResource(R.drawable.galvezo_placeholder);
        }
        else {
            mPicasso.load(specificData.payload.user.image).into(holder.thumb);
        }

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

    /**
     * Builds plain text with no HTML. Example: another user named Ann liking A, B and C gives "Ann
     * likes A, B & C"; the signed-in user liking only A gives "You like A".
     */
    private static void setLikesText(TextView tv, NewsItem.DataSocialLike specificData) {

        StringBuilder builder = new StringBuilder();

        // The user counts as "you" when the account's auth id equals the liked user's id.
        boolean isYou = AccountHelper.getAuthId().equals(specificData.payload.user.id);

        if (isYou)
            builder.append("You");
        else
            builder.append(specificData.payload.user.name);

        if (isYou)
            builder.append(" like ");
        else
            builder.append(" likes ");

        // A single attraction skips the loop; an empty array runs the loop zero times, leaving the
        // text ending in "likes ".
        if (specificData.payload.attractions.length != 1) {
            for (int i = 0; i < specificData.payload.attractions.length; i++) {

                if (i > 0) {
                    // Only the separator before the last listed name is " & "; the others are ",
                    // ".
                    if (i == specificData.payload.attractions.length - 1)
                        builder.append(" & ");
                    else
                        builder.append(", ");
                }

                builder.append(specificData.payload.attractions[i].name);

                // At most eight names are listed; for 10 attractions the text ends after the
                // eighth name with " & 2 more".
                if (i == 7 && specificData.payload.attractions.length > 8) {
                    builder.append(" & ");
                    builder.append(specificData.payload.attractions.length - 8);
                    builder.append(" more");
                    break;
                }
            }
        } else {
            builder.append(specificData.payload.attractions[0].name);
        }

        tv.setText(builder.toString());

    }
}
