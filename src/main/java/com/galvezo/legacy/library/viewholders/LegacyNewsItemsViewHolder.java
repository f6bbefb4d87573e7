/*
 * Fills one news list row from a NewsItem. The constructor looks up every child view of the row
 * once by id and caches it in fields. Each bind then runs two passes: the first resets the shared
 * views and picks visibility, image holder size and thumbnail load from the item type, and the
 * second fills title, date, text and author and, for in-game items, the match event content. All
 * holders share one static Picasso instance, which logs failed loads. The types "news", "tweet",
 * "instagram" and "system" throw a RuntimeException, so callers must send those items to other
 * holders.
 */
package com.galvezo.legacy.library.viewholders;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.model.NewsItem;
import com.galvezo.legacy.library.util.DateUtils;
import com.galvezo.legacy.library.util.ImageViewUtility;
import com.galvezo.shared.remote.picasso.PicassoFix;
import com.galvezo.shared.util.XLog;
import com.squareup.picasso.Picasso;

/**
 * Class used to efficiently update and handle the ui elements of a news row.
 * Construct it once when the row view is created, keep it as the view's tag,
 * and call {@link #bind(Context, NewsItem)} each time the row is reused.
 *
 * @deprecated legacy holder kept for the remaining news item types
 */
@Deprecated
public class LegacyNewsItemsViewHolder {

    /**
     * Built once when the class loads and shared by every holder, so the cancelRequest in bind
     * reaches loads started by any earlier bind into the same photo frame; the PicassoListener
     * turns each failed load into a warning log.
     */
    private static Picasso sPicasso = PicassoFix.getSafeBuilder().listener(new PicassoListener()).build();
    private View mContentWrapper;
    private RelativeLayout mLayoutNewsItem;
    private RelativeLayout mLayoutImageHolder;

    private TextView mTitlePrefixOrange;
    private View mCricketWicketOrangeBox;
    private TextView mTextTitle;
    private TextView mTextDate;
    private TextView mText;
    private TextView mTextAuthor;
    private ImageView mImageNewsIcon;
    private ImageView mImageOverlay;

    private RelativeLayout mLayoutMatchItem;
    private TextView mHomeScoreOne;
    private TextView mAwayScoreOne;
    private TextView mTextSubTitle;
    private TextView mTextHomeTeam;
    private TextView mTextAwayTeam;
    private View mView;
    private ImageView mLargeImg;

    private RelativeLayout mLargeImageHolder;
    private ImageView mImagePhotoFrame;


    /**
     * The view must be the inflated row holding every id looked up in getViewHandles; findViewById
     * gives null for a missing id, and bind then fails on the first use of that field.
     */
    public LegacyNewsItemsViewHolder(View view, Context context) {
        mView = view;
        //fetch the handles
        getViewHandles();
        //set the fonts
        setFonts(context);
    }

    //setViewData from the item to populate in the row
    public void bind(Context context, NewsItem data) {
        // The order matters: the data pass hides the subtitle and score layout again for card and
        // substitution events, which the visibility pass would otherwise leave shown.
        bindSetViewVisibility(context, data);
        bindSetViewData(context, data);
    }

    private void bindSetViewVisibility(Context context, NewsItem data) {
        // Both image views are cleared, and a pending load is cancelled, before any new load, so a
        // reused row never shows the previous item's picture while the new one loads or when the
        // new item has no thumbnail.
        sPicasso.cancelRequest(getImagePhotoFrame());
        ImageViewUtility.recycleBitmap(getImagePhotoFrame());
        ImageViewUtility.recycleBitmap(getLargeImg());

        //reset the shared views
        mContentWrapper.setVisibility(View.VISIBLE);
        // Reused rows keep whatever the last bind set, so these shared views go back to their
        // defaults first; the huddle branch sets the text to unlimited lines, and the reset to
        // exactly three lines undoes that for the next item.
        mLayoutImageHolder.setVisibility(View.VISIBLE);
        mTitlePrefixOrange.setVisibility(View.GONE);
        mCricketWicketOrangeBox.setVisibility(View.GONE);
        getText().setMinLines(3);
        getText().setMaxLines(3);
        getText().setEllipsize(TextUtils.TruncateAt.END);

        // The holder's own params object is changed in place; the branches below write width and
        // height into it and apply it again with setLayoutParams so the new size takes effect.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getImageHolder().getLayoutParams();

        // Types match without regard to case, and getType is called again for each comparison; any
        // type not named here falls to the final else branch.
        if (data.getType().equalsIgnoreCase("news")) {
            throw new RuntimeException(data.getType() + " type no longer handled by legacy holder - should not get here");

        } else if (data.getType().equalsIgnoreCase("astro-video")) {

            //Video - Astro only media item (video)
            getMatchItem().setVisibility(View.GONE);
            getLargeImgHolder().setVisibility(View.GONE);
            getSubTitle().setVisibility(View.GONE);
            getAuthor().setVisibility(View.VISIBLE);
            getNewsItem().setVisibility(View.VISIBLE);
            getNewsIconView().setVisibility(View.VISIBLE);
            getImageOverlay().setVisibility(View.GONE);
            getNewsIconView().setImageDrawable(context.getResources().getDrawable(R.drawable.news_alerts_video));
            // getDimension gives the size in pixels as a float, rounded here to the nearest whole
            // pixel, e.g. 120.4 becomes 120 and 120.5 becomes 121.
            params.width = Math.round(context.getResources().getDimension(R.dimen.news_image_width));
            params.height = Math.round(context.getResources().getDimension(R.dimen.news_image_height));
            getImageHolder().setLayoutParams(params);
            // A null or empty thumbnail skips the load, and the photo frame stays empty after the
            // recycle at the top of the method.
            if (data.thumbnail != null && data.thumbnail.length() > 0) {
                // The image is resized to the holder's size and centerCrop fills the frame,
                // cutting off what overflows; the other branches call resize alone, which scales
                // the bitmap to exactly these sizes.
                sPicasso.load(data.thumbnail).resize(context.getResources().getDimensionPixelSize(R.dimen.news_image_width), context.getResources().getDimensionPixelSize(R.dimen.news_image_height)).centerCrop().into(mImagePhotoFrame);
            }
        } else if (data.getType().equalsIgnoreCase("tweet")) {
            throw new RuntimeException(data.getType() + " type no longer handled by legacy holder - should not get here");
        } else if (data.getType().equalsIgnoreCase("instagram")) {
            throw new RuntimeException(data.getType() + " type no longer handled by legacy holder - should not get here");

        } else if (data.getType().equalsIgnoreCase("youtube-official")) {
            //Youtube - YouTube video with overlay
            getMatchItem().setVisibility(View.GONE);
            getLargeImgHolder().setVisibility(View.GONE);
            getSubTitle().setVisibility(View.GONE);
            getNewsItem().setVisibility(View.VISIBLE);
            getNewsIconView().setVisibility(View.VISIBLE);
            getNewsIconView().setImageDrawable(context.getResources().getDrawable(R.drawable.news_alerts_video));
            // YouTube rows use their own holder size, and the overlay shown next is drawn over the
            // thumbnail.
            params.width = Math.round(context.getResources().getDimension(R.dimen.news_youtube_width));
            params.height = Math.round(context.getResources().getDimension(R.dimen.news_youtube_height));
            getImageHolder().setLayoutParams(params);
            getImageOverlay().setVisibility(View.VISIBLE);
            if (data.thumbnail != null && data.thumbnail.length() > 0) {
                sPicasso.load(data.thumbnail).resize(context.getResources().getDimensionPixelSize(R.dimen.news_youtube_width), context.getResources().getDimensionPixelSize(R.dimen.news_youtube_height)).into(mImagePhotoFrame);
            }
        } else if (data.getType().equalsIgnoreCase("galvezo-ingame")) {
            //GalvezoIngame - match events and huddles
            getLargeImgHolder().setVisibility(View.GONE);
            getImageOverlay().setVisibility(View.GONE);
            // The check puts the constant's value second, so a null matchEventType is tested first
            // and skips to the huddle check without an exception; a wicket event only logs an
            // error.
            if (data.matchEventType != null && data.matchEventType.equalsIgnoreCase("cricket-wicket")) {
                XLog.e("should not get here");
            } else if (data.huddle != null) {
                getNewsIconView().setVisibility(View.VISIBLE);
                getNewsIconView().setImageDrawable(context.getResources().getDrawable(R.drawable.event_detail_icn_hosted_huddle));
                getNewsItem().setVisibility(View.VISIBLE);
                getMatchItem().setVisibility(View.GONE);
                // Huddle rows show the whole event title: at least one line and no upper limit,
                // unlike the fixed three lines of the reset.
                getText().setMinLines(1);
                getText().setMaxLines(Integer.MAX_VALUE);
                getText().setEllipsize(TextUtils.TruncateAt.END);
                params.width = Math.round(context.getResources().getDimension(R.dimen.news_image_width));
                params.height = Math.round(context.getResources().getDimension(R.dimen.news_image_height));
                getImageHolder().setLayoutParams(params);
            } else {
                // Other match events use the score layout in place of the news text layout; card
                // and substitution events hide it again in bindSetViewData.
                getMatchItem().setVisibility(View.VISIBLE);
                getNewsIconView().setVisibility(View.VISIBLE);
                getNewsItem().setVisibility(View.GONE);
                params.width = Math.round(context.getResources().getDimension(R.dimen.news_image_width));
                params.height = Math.round(context.getResources().getDimension(R.dimen.news_image_height));
                getImageHolder().setLayoutParams(params);
            }
            // The thumbnail load is shared by all galvezo-ingame rows, match events included.
            if (data.thumbnail != null && data.thumbnail.length() > 0) {
                sPicasso.load(data.thumbnail).resize(context.getResources().getDimensionPixelSize(R.dimen.news_image_width), context.getResources().getDimensionPixelSize(R.dimen.news_image_height)).into(mImagePhotoFrame);
            }
        } else if (data.getType().equalsIgnoreCase("system")) {
            // System items throw just like the other removed types, so they must never reach this
            // holder.
            throw new RuntimeException("SYSTEM type is no longer handles by this legacy view holder as has its own layout def and holder - something has gone wrong for the code to get here!");

        } else {
            //Any other type - image, title and text
            getLargeImgHolder().setVisibility(View.GONE);
            getMatchItem().setVisibility(View.GONE);
            getSubTitle().setVisibility(View.GONE);
            getNewsItem().setVisibility(View.VISIBLE);
            getNewsIconView().setVisibility(View.GONE);
            params.width = Math.round(context.getResources().getDimension(R.dimen.news_image_width));
            params.height = Math.round(context.getResources().getDimension(R.dimen.news_image_height));
            getImageHolder().setLayoutParams(params);
            getImageOverlay().setVisibility(View.GONE);
            if (data.thumbnail != null && data.thumbnail.length() > 0) {
                sPicasso.load(data.thumbnail).resize(context.getResources().getDimensionPixelSize(R.dimen.news_image_width), context.getResources().getDimensionPixelSize(R.dimen.news_image_height)).into(mImagePhotoFrame);
            }

        }
    }

    /**
     * The author is cleared first because in-game rows only set it for huddles. The date is in
     * seconds and is multiplied by 1000L as a long, so a value such as 1,700,000,000 seconds
     * becomes 1,700,000,000,000 ms without int overflow.
     */
    private void bindSetViewData(Context context, NewsItem data) {
        // The common stuff for all cards:
        // Author
        getAuthor().setText("");

        // Title
        if (data.title != null)
            getTitle().setText(data.title.trim());

        // Date (seconds to millis)
        getDate().setText(DateUtils.getTimeInterval(data.date * 1000L));

        if (data.getType().equalsIgnoreCase("tweet")) {
            // Tweet
            throw new RuntimeException(data.getType() + " type no longer handled by legacy holder - should not get here");
        }
        // Non in-game items take their body text from the excerpt and their author line from the
        // author field.
        if (!data.getType().equalsIgnoreCase("galvezo-ingame")) {
            getText().setText(data.excerpt);
            getAuthor().setText(data.author);
            // A null movement method removes any one set on this reused TextView earlier, so the
            // text acts as plain text.
            getText().setMovementMethod(null);

        }

        // Each event test puts the literal first, so a null matchEventType matches none of them
        // and reaches the huddle check.
        if (data.getType().equalsIgnoreCase("galvezo-ingame")) {
            // Galvezo Ingame - match events and huddles
            if ("kick-off".equalsIgnoreCase(data.matchEventType)) {
                // INVISIBLE rather than GONE keeps the subtitle's space, so the title and scores
                // keep the same layout as goal rows.
                getSubTitle().setVisibility(View.INVISIBLE);
                getTitle().setText(context.getString(R.string.kick_off));   // TODO Change XML
                getNewsIconView().setImageDrawable(context.getResources().getDrawable(R.drawable.type_fulltime_kickoff));
                getNewsIconView().requestLayout();
                // Kick-off always shows 0 to 0. The teams array needs at least two entries: index
                // 0 is home, index 1 is away.
                getHomeScoreOne().setText("0");
                getAwayScoreOne().setText("0");
                getHomeScoreOne().setVisibility(View.VISIBLE);
                getAwayScoreOne().setVisibility(View.VISIBLE);
                getHomeTeam().setText(data.teams[0]);
                getAwayTeam().setText(data.teams[1]);
            } else if ("goal".equalsIgnoreCase(data.matchEventType)) {
                getTitle().setText(context.getString(R.string.goal));   // TODO Change XML
                getSubTitle().setVisibility(View.VISIBLE);
                // The subtitle reads number, name, minute, team; e.g. playerNo 9, player "Doe",
                // minute 23 and side "home" with teams[0] "Reds" give "9. Doe ('23), Reds".
                StringBuilder sb = new StringBuilder();
                sb.append(data.playerNo)
                        .append(". ")
                        .append(data.player)
                        .append(" ('")
                        .append(data.minute)
                        .append("), ");
                // The side must not be null; any value other than "home" (in any case) picks the
                // away team at index 1.
                if (data.side.equalsIgnoreCase("home")) {
                    sb.append(data.teams[0]);
                } else {
                    sb.append(data.teams[1]);
                }
                getSubTitle().setText(sb.toString());
                getNewsIconView().setImageDrawable(context.getResources().getDrawable(R.drawable.news_alerts_football));
                getNewsIconView().requestLayout();
                // The scores array follows the same order as teams: index 0 is home, index 1 is
                // away.
                getHomeScoreOne().setText(data.scores[0]);
                getAwayScoreOne().setText(data.scores[1]);
                getHomeScoreOne().setVisibility(View.VISIBLE);
                getAwayScoreOne().setVisibility(View.VISIBLE);
                getHomeTeam().setText(data.teams[0]);
                getAwayTeam().setText(data.teams[1]);
            } else if ("yellow-card".equalsIgnoreCase(data.matchEventType)) {
                // Card and substitution events change the icon and show only their title, so the
                // subtitle and the score layout are hidden rather than left from earlier binds.
                getNewsIconView().setImageDrawable(context.getResources().getDrawable(R.drawable.icon_yellow_card));
                getSubTitle().setVisibility(View.GONE);
                getMatchItem().setVisibility(View.GONE);
            } else if ("red-card".equalsIgnoreCase(data.matchEventType)) {
                getNewsIconView().setImageDrawable(context.getResources().getDrawable(R.drawable.icon_red_card));
                getSubTitle().setVisibility(View.GONE);
                getMatchItem().setVisibility(View.GONE);
            } else if ("substitution".equalsIgnoreCase(data.matchEventType)) {
                getNewsIconView().setImageDrawable(context.getResources().getDrawable(R.drawable.icon_subs_on_off));
                getSubTitle().setVisibility(View.GONE);
                getMatchItem().setVisibility(View.GONE);
            } else if ("full-time".equalsIgnoreCase(data.matchEventType)) {
                // Full-time uses the same layout as kick-off but shows the final scores from the
                // item rather than fixed zeros.
                getSubTitle().setVisibility(View.INVISIBLE);
                getTitle().setText(context.getString(R.string.full_time));       // TODO Change XML
                getNewsIconView().setImageDrawable(context.getResources().getDrawable(R.drawable.type_fulltime_kickoff));
                getNewsIconView().requestLayout();
                getHomeScoreOne().setText(data.scores[0]);
                getAwayScoreOne().setText(data.scores[1]);
                getHomeScoreOne().setVisibility(View.VISIBLE);
                getAwayScoreOne().setVisibility(View.VISIBLE);
                getHomeTeam().setText(data.teams[0]);
                getAwayTeam().setText(data.teams[1]);
            } else if ("cricket-wicket".equalsIgnoreCase(data.matchEventType)) {
                XLog.e("should not get here");
            } else if (data.huddle != null) { // if it's a huddle
                // these apps show a different huddle label
                if (context.getPackageName().equals("com.cricinfo.mobile") || context.getPackageName().equals("com.astro.stadium.activities")) {
                    getTitle().setText("Game Huddle");
                } else {
                    getTitle().setText("Hosted Huddle");      // TODO Change XML
                }
                // For huddles, the body line shows the linked event's title and the author line
                // shows the huddle's title, so both huddle and event must be set.
                getText().setText(data.huddle.event.title);
                getAuthor().setText(data.huddle.title);
            }
        }

    }


    /**
     * fetch view items
     */
    private void getViewHandles() {
        // Each cast fails with ClassCastException if the layout uses another view type for that
        // id; the content wrapper, cricket box and large image are the only views kept without a
        // cast.
        mContentWrapper = mView.findViewById(R.id.list_item_news_content_wrapper);
        mLayoutNewsItem = (RelativeLayout) mView.findViewById(R.id.newsItem);
        mLayoutMatchItem = (RelativeLayout) mView.findViewById(R.id.matchItem);
        mLayoutImageHolder = (RelativeLayout) mView.findViewById(R.id.layout_photo_frame);
        mTextTitle = (TextView) mView.findViewById(R.id.textview_new_title);
        mTitlePrefixOrange = (TextView) mView.findViewById(R.id.news_item_title_prefix_orange);
        mCricketWicketOrangeBox = mView.findViewById(R.id.news_item_cricket_orange_box);

        mTextDate = (TextView) mView.findViewById(R.id.textview_day);
        mText = (TextView) mView.findViewById(R.id.textview_news);
        mTextAuthor = (TextView) mView.findViewById(R.id.textview_by_who);
        mImageNewsIcon = (ImageView) mView.findViewById(R.id.imageview_type_icon);
        mImageOverlay = (ImageView) mView.findViewById(R.id.imageview_overlay);

        mHomeScoreOne = (TextView) mView.findViewById(R.id.list_item_news_score_home_1);
        mAwayScoreOne = (TextView) mView.findViewById(R.id.list_item_news_score_away_1);
        mTextSubTitle = (TextView) mView.findViewById(R.id.textview_sub_title);
        mTextHomeTeam = (TextView) mView.findViewById(R.id.homeTeam);
        mTextAwayTeam = (TextView) mView.findViewById(R.id.awayTeam);

        mLargeImg = (ImageView) mView.findViewById(R.id.list_item_news_image_lrg);
        mLargeImageHolder = (RelativeLayout) mView.findViewById(R.id.list_item_news_image_lrg_holder);
        mImagePhotoFrame = (ImageView) mView.findViewById(R.id.imageview_photo_frame);
    }

    private void setFonts(Context context) {
    }

    /**
     * Logs error of image loading from picasso
     */
    public static class PicassoListener implements Picasso.Listener {

        public PicassoListener() {

        }

        @Override
        public void onImageLoadFailed(Picasso picasso, Uri uri, Exception e) {
            // e.getMessage() may be null, which the concatenation prints as "null"; the failure is
            // only logged, and the target view stays as it was.
            XLog.w("Image load failed: " + uri + " : " + e.getMessage());
        }
    }

    ///////////////////////
    //View getters
    ///////////////////////

    public RelativeLayout getMatchItem() {
        // The getters hand back the views cached by getViewHandles and do no lookup of their own,
        // so they cost nothing to call during bind.
        return mLayoutMatchItem;
    }

    public RelativeLayout getLargeImgHolder() {
        return mLargeImageHolder;
    }

    public TextView getSubTitle() {
        return mTextSubTitle;
    }

    public TextView getAuthor() {
        return mTextAuthor;
    }

    public RelativeLayout getNewsItem() {
        return mLayoutNewsItem;
    }

    public ImageView getNewsIconView() {
        return mImageNewsIcon;
    }

    public RelativeLayout getImageHolder() {
        return mLayoutImageHolder;
    }

    public ImageView getImageOverlay() {
        return mImageOverlay;
    }

    public TextView getTitle() {
        return mTextTitle;
    }

    public TextView getDate() {
        return mTextDate;
    }

    public TextView getText() {
        return mText;
    }

    public TextView getHomeScoreOne() {
        return mHomeScoreOne;
    }

    public TextView getAwayScoreOne() {
        return mAwayScoreOne;
    }

    public TextView getAwayTeam() {
        return mTextAwayTeam;
    }

    public TextView getHomeTeam() {
        return mTextHomeTeam;
    }

    /**
     * Every branch of the visibility pass that does not throw hides the large image's holder; this
     * view is only recycled there and never loaded.
     */
    public ImageView getLargeImg() {
        return mLargeImg;
    }

    /**
     * This is the target of every thumbnail load and the view whose pending request is cancelled
     * at the start of each bind.
     */
    public ImageView getImagePhotoFrame() {
        return mImagePhotoFrame;
    }

}
