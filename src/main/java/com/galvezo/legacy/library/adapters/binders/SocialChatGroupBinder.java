/*
 * Fills a row for a group chat (huddle): the creator's name as title, a sentence naming the
 * members and the topic, and a group icon. The icon is built from the member list asynchronously,
 * and its callbacks check the thumb's tag so a reused row is not overwritten. A row click opens
 * the private chat for the group id.
 */
package com.galvezo.legacy.library.adapters.binders;

import android.content.Intent;
import android.view.View;

import com.galvezo.legacy.library.adapters.rootholders.BlankLargeThumbHolder;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.model.NewsItem;
import com.galvezo.legacy.library.util.DateUtils;
import com.galvezo.shared.activities.HuddleChatPrivateActivity;
import com.galvezo.shared.util.image.HuddleChatIconHelper;

import java.io.File;

public class SocialChatGroupBinder extends RootBinder<BlankLargeThumbHolder> {

    @Override
    protected void setData(final NewsItem.Data uncastData, View root, final BlankLargeThumbHolder holder) {

        // Only DataSocialChatGroup items may reach this binder; anything else fails the cast.
        final NewsItem.DataSocialChatGroup specificData = (NewsItem.DataSocialChatGroup)uncastData;

        holder.icon.setImageResource(R.drawable.news_icon_social_chat_group);

        holder.date.setText(DateUtils.getTimeInterval(specificData.datetime * 1000L));
        holder.title.setText(specificData.payload.creator.name);
        // The author line is cleared, since a reused holder may still show another item's author.
        holder.author.setText("");

        setContents(specificData, holder);

        setCompoundImage(specificData, holder);

        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = HuddleChatPrivateActivity.getIntent(v.getContext(), specificData.payload.groupid, false);
                v.getContext().startActivity(intent);
            }
        });

    }

    @Override
    public BlankLargeThumbHolder createHolderObject() {
        return new BlankLargeThumbHolder();
    }


    /**
     * The placeholder is never set before the icon arrives, so until a callback runs the thumb
     * keeps whatever image it already had.
     */
    private void setCompoundImage(final NewsItem.DataSocialChatGroup specificData, final BlankLargeThumbHolder holder) {
        // The icon is built asynchronously from the group members, so the callback may fire after
        // the row has been recycled for another item; the thumb's tag holds the item it shows.
        holder.thumb.setTag(specificData);
        HuddleChatIconHelper.getsInstance().asyncGetIconFileName(specificData.payload.groupid, new HuddleChatIconHelper.Callback() {
            @Override
            public void iconReady(String iconFileName) {
                // This is a reference comparison, so only the exact item object bound last passes;
                // callbacks for earlier items do nothing.
                if (holder.thumb.getTag() == specificData)
                    mPicasso.load(new File(iconFileName)).into(holder.thumb);
            }

            @Override
            public void failureToPrepareIcon() {
                if (holder.thumb.getTag() == specificData)
                    holder.thumb.setImageResource(R.drawable.galvezo_placeholder);
            }
        }, specificData.payload.members);

    }



    /**
     * Builds the member phrase by count: one name; "A and B"; "A, B and C"; four gives "A, B, C
     * and 1 other"; six gives "A, B, C and 3 others". An empty array throws a RuntimeException,
     * and every count of one or more replaces the "?" default.
     */
    private void setContents(NewsItem.DataSocialChatGroup data, BlankLargeThumbHolder holder) {

        String people = "?";
        if (data.payload.members.length<1) {
            throw new RuntimeException("no members!");
        }
        if (data.payload.members.length==1) {
            people = data.payload.members[0].name;
        }
        if (data.payload.members.length==2) {
            people = data.payload.members[0].name + " and " + data.payload.members[1].name;
        }
        if (data.payload.members.length==3) {
            people = data.payload.members[0].name + ", " + data.payload.members[1].name + " and " + data.payload.members[2].name;
        }
        if (data.payload.members.length==4) {
            people = data.payload.members[0].name + ", " + data.payload.members[1].name + ", " + data.payload.members[2].name + " and 1 other";
        }
        if (data.payload.members.length>=5) {
            people = data.payload.members[0].name + ", " + data.payload.members[1].name + ", " + data.payload.members[2].name + " and " + (data.payload.members.length-3) + " others";
        }

        String text = "You're in a Huddle with %s about %s";

        // Example: members Ann and Bo with title "Final" gives "You're in a Huddle with Ann and Bo
        // about Final".
        String formattedTxt = String.format(text, people, data.payload.title);

        holder.mainText.setText(formattedTxt);
    }



}
