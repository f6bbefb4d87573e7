/*
 * Fills a tweet row's views from a NewsItem.DataTweet and wires its clicks. setData casts the
 * generic data and builds one row listener, which logs an analytics event through TagUtil and then
 * opens the tweet through TwitterActionsHelper. It also gives reply and retweet their own
 * listeners. Every view is set on each call, and empty values clear text and images, because a
 * holder's views are reused for other rows. createHolderObject supplies the BlankTweetRowHolder
 * whose fields setData writes to.
 */
package com.galvezo.legacy.library.adapters.binders;

import android.app.Activity;
import android.text.util.Linkify;
import android.view.View;

import com.galvezo.legacy.library.adapters.rootholders.BlankTweetRowHolder;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.model.NewsItem;
import com.galvezo.legacy.library.util.DateUtils;
import com.galvezo.legacy.library.util.TagUtil;
import com.galvezo.shared.remote.twitter.TwitterActionsHelper;
import com.google.android.gms.tagmanager.DataLayer;

import java.util.Map;

public class TweetRowBinder extends RootBinder<BlankTweetRowHolder> {
    @Override
    protected void setData(final NewsItem.Data uncastData, final View root, BlankTweetRowHolder holder) {
        // The cast throws ClassCastException unless the adapter hands this binder only tweet data.
        final NewsItem.DataTweet specificData = (NewsItem.DataTweet) uncastData;

        final View.OnClickListener rowClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The label prefixes the tweet text, so text "Hello" gives eventLabel "Tweet
                // Hello". The event is tagged before the tweet is opened.
                Map<String, Object> bundle =  DataLayer.mapOf("event", "userAction", "screenName", "Feeds", "eventCategory", "Read", "eventAction", "Feeds + Astro", "eventLabel", String.format("Tweet %s", specificData.payload.text));
                TagUtil.tagEvent(TweetRowBinder.this.mContext, bundle);
                TwitterActionsHelper.viewTweet(v.getContext(), specificData.payload.from_user_twitter_handle, specificData.payload.tweetId);
            }

        };

        holder.replyBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reply needs mContext to be an Activity and tweetId to parse as a decimal long;
                // otherwise the cast or Long.parseLong throws when the button is tapped.
                TwitterActionsHelper.startReplyToTweetProcess((Activity) TweetRowBinder.this.mContext, Long.parseLong(specificData.payload.tweetId), specificData.payload.from_user_twitter_handle);
            }
        });

        holder.retweetBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TwitterActionsHelper.fireRetweetWebIntent(v.getContext(), specificData.payload.tweetId);
            }
        });

        String title = specificData.payload.from_user_full_name;
        // A null full name clears the title, so a recycled view does not keep the previous row's
        // title.
        if (title != null) {
            holder.titleTv.setText(title.trim());
        } else {
            holder.titleTv.setText("");
        }
        // datetime is in seconds and getTimeInterval takes milliseconds, so 90 becomes 90000; the
        // long literal keeps the product in long arithmetic.
        holder.date.setText(DateUtils.getTimeInterval(specificData.datetime * 1000L));

        holder.author.setText("by @" + specificData.payload.from_user_twitter_handle);

        holder.mainText.setText(specificData.payload.text);
        Linkify.addLinks(holder.mainText, Linkify.ALL);
        // The same listener goes on the text and on the row, so a tap on either opens the tweet.
        holder.mainText.setOnClickListener(rowClickListener);

        holder.icon.setImageResource(R.drawable.news_icon_tweet);

        String lrgImgUrl = specificData.getLargeImageUrl();
        // Both a null and an empty URL hide the large image holder, so a recycled row's picture
        // does not stay visible.
        if (lrgImgUrl != null && lrgImgUrl.length() > 0) {
            holder.lrgImgHolder.setVisibility(View.VISIBLE);
            mPicasso.load(lrgImgUrl).into(holder.lrgImg);
        } else {
            holder.lrgImgHolder.setVisibility(View.GONE);
        }

        // With no thumbnail nothing is loaded and smallPhoto is cleared of a recycled row's image.
        if (specificData.payload.thumb != null && specificData.payload.thumb.length() > 0) {
            mPicasso.load(specificData.payload.thumb).into(holder.smallPhoto);
        } else {
            mPicasso.cancelRequest(holder.smallPhoto);
            holder.smallPhoto.setImageDrawable(null);
        }

        root.setOnClickListener(rowClickListener);
    }

    @Override
    public BlankTweetRowHolder createHolderObject() {
        return new BlankTweetRowHolder();
    }
}
