/*
 * One check-in entry in the event detail list, bound into a reused row view. bindData fills a
 * ViewHolder cached in the view's tag. It then shows one of two things: a prompt, when the entry
 * is the current user's and the account is connected via stub, or a sentence naming the fan, their
 * ordinal position and the event title. getOrdinalFor supplies the English suffix used in both
 * texts. datetimeSecs is in seconds and is multiplied by 1000 wherever milliseconds are needed.
 */
package com.galvezo.shared.remote.webapi.galvezo.response.obj;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.model.EventItem;
import com.galvezo.shared.activities.ActivityBase;
import com.galvezo.shared.activities.EventDetailActivity;
import com.galvezo.shared.remote.AccountHelper;
import com.galvezo.shared.remote.picasso.PicassoFix;
import com.galvezo.shared.util.DateUtils;
import com.google.gson.annotations.SerializedName;

import de.greenrobot.event.EventBus;

public class CheckInHistory extends EventDetailActivity.GenericEventDetail {

    @SerializedName("_id") public String userId;
    public String name;
    public String image;
    public String number;
    @SerializedName("datetime") public long datetimeSecs;

    public boolean friend;

    /**
     * Parses with Integer.parseInt, so a null or non-numeric number throws NumberFormatException.
     */
    public static String getOrdinalFor(String strNum) {
        return getOrdinalFor(Integer.parseInt(strNum));
    }

    public static String getOrdinalFor(int intNumber) {
        int modulus = intNumber % 100;

        // The difference is 10 only when the tens digit is 1. For example, 112 gives 12 - 2 = 10
        // and so "th", while 21 gives 20 and falls through to the switch, which returns "st".
        if (modulus - intNumber % 10 == 10) {
            return "th";
        }
        switch ((intNumber % 10)) {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }

    /**
     * Caches the row's child views so that reused rows skip findViewById.
     */
    static class ViewHolder {
        TextView title;
        TextView subHeadingBlue;
        TextView content;
        ImageView imageView;
    }

    @Override
    public void bindData(View view, boolean bViewNeedsConstruction, EventItem event) {
        // Configure the view holder
        ViewHolder viewHolder;
        // A fresh view gets a new holder stored in its tag. A reused view must already carry one
        // from an earlier bind.
        if (bViewNeedsConstruction) {
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) view.findViewById(R.id.list_item_event_detail_checking_title);
            viewHolder.subHeadingBlue = (TextView) view.findViewById(R.id.list_item_event_detail_checking_sub_heading_blue);
            viewHolder.content = (TextView) view.findViewById(R.id.list_item_event_detail_checking_content);
            viewHolder.imageView = (ImageView) view.findViewById(R.id.list_item_event_detail_checking_image);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // TextUtils.equals tolerates a null auth id or a null userId.
        boolean bIsYou = TextUtils.equals(AccountHelper.getAuthId(), userId);
        if (bIsYou && AccountHelper.isConnectedViaStub()) {
            String ordinal = number + CheckInHistory.getOrdinalFor(number);
            viewHolder.title.setText(String.format("  You are the %s follower!", ordinal));
            viewHolder.subHeadingBlue.setText(DateUtils.formatTimeAgoIfLastWeek(datetimeSecs * 1000));

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row must be hosted in an ActivityBase, otherwise this cast fails.
                    ActivityBase activity = (ActivityBase) view.getContext();
                    activity.showSocialLogin(new Runnable() {
                        @Override
                        public void run() {
                            // The runnable handed to showSocialLogin posts a refresh event on the
                            // default EventBus.
                            EventBus.getDefault().post(new EventDetailActivity.EventDetailsRefreshEvent());
                        }
                    });
                }
            });

            viewHolder.content.setText(R.string.check_in_tap_to_complete);
        } else {
            // Clears any click listener left by an earlier bind of the same reused view.
            view.setOnClickListener(null);
            viewHolder.title.setText("  " + name);
            viewHolder.subHeadingBlue.setText(DateUtils.formatTimeAgoIfLastWeek(datetimeSecs * 1000));
            String title = event.title;
            String contentHtml = String.format("%s is the <b>%s</b> fanatic to follow <b>%s</b>!",
                    name, number + CheckInHistory.getOrdinalFor(number), title);
            // Html.fromHtml renders the <b> tags as bold text.
            viewHolder.content.setText((Html.fromHtml(contentHtml)));
        }

        // The avatar loads in both branches.
        PicassoFix.with(view.getContext()).load(image).into(viewHolder.imageView);
    }

    @Override
    public int getRowLayout() {
        return R.layout.list_item_event_detail_checkin;
    }

    @Override
    public EventDetailActivity.EventType getEventType() {
        return EventDetailActivity.EventType.CHECKIN;
    }

    @Override
    public long getTimestampMs() {
        // Converts seconds to milliseconds, so 1000 s becomes 1000000 ms.
        return datetimeSecs * 1000;
    }
}
