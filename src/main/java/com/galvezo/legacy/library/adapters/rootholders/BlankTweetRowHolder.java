/*
 * Inflates the tweet feed row and caches the views that TweetRowBinder fills: author, title, date,
 * text, small photo, icon, the large image with its holder, and the reply and retweet buttons
 * inside an actions area. The actions area gets a no-op click listener, so its taps stay off the
 * row, whose listener TweetRowBinder sets.
 */
package com.galvezo.legacy.library.adapters.rootholders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvezo.legacy.library.fanatixlib.R;

public class BlankTweetRowHolder extends RootHolder {
    public TextView titleTv;
    public TextView author;
    public TextView date;
    public TextView mainText;
    public View lrgImgHolder;
    public ImageView lrgImg;
    public ImageView smallPhoto;
    public ImageView icon;
    /**
     * Reply and retweet are plain Views, and TweetRowBinder gives each its own listener on every
     * bind.
     */
    public View replyBut;
    public View retweetBut;
    public View actionsHolder;

    @Override
    public View inflateInternal(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.list_item_main_feed_tweet, parent, false);

        author = (TextView) view.findViewById(R.id.news_row_author);
        titleTv = (TextView) view.findViewById(R.id.news_row_title);
        date = (TextView) view.findViewById(R.id.news_row_date);
        mainText = (TextView) view.findViewById(R.id.news_row_main_txt);
        lrgImgHolder =  view.findViewById(R.id.news_row_lrg_image_holder);
        lrgImg = (ImageView) view.findViewById(R.id.news_row_lrg_img);
        smallPhoto = (ImageView) view.findViewById(R.id.news_row_small_photo);
        icon = (ImageView) view.findViewById(R.id.news_row_icon);
        replyBut = view.findViewById(R.id.news_row_tweet_reply);
        retweetBut = view.findViewById(R.id.news_row_retweet_but);
        actionsHolder = view.findViewById(R.id.news_row_tweet_actions_holder);
        // actionsHolder must exist in the layout; otherwise findViewById returns null and this
        // call throws during inflation.
        actionsHolder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //DO NOTHING, JUST PREVENT THE ITEM ONCLICK ACTION
            }
        });

        return view;
    }
}
