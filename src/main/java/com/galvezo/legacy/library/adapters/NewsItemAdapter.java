/*
 * Supplies the rows of a paged news feed list, picking for each NewsItem a view type and a row
 * binder from its type tests and data class. getItemViewType asks getBinderDefForType for only the
 * type number. getViewDelegate, through getInternalViewDelegate, asks again for a fresh binder,
 * gives it the shared Picasso instance and context, creates a holder when there is no view to
 * recycle, and binds the item's data. Items with no matching branch fall back to the legacy
 * all-in-one layout under type 0. An exception while building a row is reported and replaced by an
 * error row, which getViewDelegate refuses to recycle.
 */
package com.galvezo.legacy.library.adapters;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvezo.legacy.library.adapters.binders.AstroVideoBinder;
import com.galvezo.legacy.library.adapters.binders.CricketEndOfPlayBinder;
import com.galvezo.legacy.library.adapters.binders.CricketStartOfPlayBinder;
import com.galvezo.legacy.library.adapters.binders.EspnImageRowBinder;
import com.galvezo.legacy.library.adapters.binders.EspnVideoRowBinder;
import com.galvezo.legacy.library.adapters.binders.InstagramRowBinder;
import com.galvezo.legacy.library.adapters.binders.NewsBinder;
import com.galvezo.legacy.library.adapters.binders.RootBinder;
import com.galvezo.legacy.library.adapters.binders.SocialChatGroupBinder;
import com.galvezo.legacy.library.adapters.binders.SocialCheckInBinder;
import com.galvezo.legacy.library.adapters.binders.SocialJoinBinder;
import com.galvezo.legacy.library.adapters.binders.SocialLikesBinder;
import com.galvezo.legacy.library.adapters.binders.SocialThumbBinder;
import com.galvezo.legacy.library.adapters.binders.SystemRowBinder;
import com.galvezo.legacy.library.adapters.binders.TweetRowBinder;
import com.galvezo.legacy.library.adapters.binders.WicketRowBinder;
import com.galvezo.legacy.library.adapters.binders.YoutubeOfficialBinder;
import com.galvezo.legacy.library.adapters.rootholders.RootHolder;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.model.NewsItem;
import com.galvezo.legacy.library.util.FontUtil;
import com.galvezo.legacy.library.viewholders.LegacyNewsItemsViewHolder;
import com.galvezo.shared.exceptions.GalvezoException;
import com.galvezo.shared.remote.picasso.PicassoFix;
import com.galvezo.shared.ui.view.widgets.PagedBaseAdapter;
import com.galvezo.shared.ui.view.widgets.PagedListCallback;
import com.galvezo.shared.util.XLog;
import com.octo.android.robospice.SpiceManager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import net.hockeyapp.android.ExceptionHandler;

public class NewsItemAdapter extends PagedBaseAdapter {

    /**
     * View type 0 is kept for the legacy layout; the BlankHolderTypeNums values run from 1 to 13,
     * so the two never collide.
     */
    private static final int VIEW_TYPE_LEGACY_ALL_IN_ONE = 0;
    /**
     * Screen density factor, read once from the activity's display metrics; only SystemRowBinder
     * receives it.
     */
    private final float mDensityMult;
    private static Picasso sPicasso;
    private final PagedListCallback mPagedListCallbackDelegate;
    private final SpiceManager mSpiceManager;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Live list behind every position; getFeedItems hands out this same object and setFeedItems
     * replaces the reference.
     */
    private ArrayList<NewsItem> mFeedItems = new ArrayList<>();


    /**
     * The SpiceManager is held only to pass into each NewsBinder, and the callback only receives
     * end-of-list events.
     */
    public NewsItemAdapter(Activity context, PagedListCallback pagedListCallbackDelegate, SpiceManager spiceManager) {
        super();
        this.mSpiceManager = spiceManager;
        this.mDensityMult = context.getResources().getDisplayMetrics().density;
        // The first adapter builds the Picasso instance that every adapter shares, and that
        // instance is handed to every binder in getInternalViewDelegate. Failed image loads are
        // only logged.
        if (sPicasso == null) {
            sPicasso = PicassoFix.getSafeBuilder().listener(new PicassoListener()).build();
        }
        mContext = context;
        mPagedListCallbackDelegate = pagedListCallbackDelegate;
        mInflater = LayoutInflater.from(mContext);

    }

    @Override
    public int getCount() {
        return (mFeedItems == null) ? 0 : mFeedItems.size();
    }

    @Override
    public NewsItem getItem(int position) {
        return mFeedItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Starts at the legacy type, so an item the dispatcher rejects still maps to a valid view
        // type.
        int ret = VIEW_TYPE_LEGACY_ALL_IN_ONE;
        NewsItem newsItem = getItem(position);
        try {
            // Passing false means no binder is constructed here; only the type number is needed,
            // and the view path builds its own binder later.
            ret = getBinderDefForType(newsItem, false).blankHolderTypeInt;
        } catch (NewsItem.UnsupportedTypeException e) {
            // Only UnsupportedTypeException is handled here; the item keeps type 0 and is drawn by
            // getInternalViewDelegateLEGACY.
            XLog.w("should move type over to use the new cleaner holder pattern:" + newsItem.getType() + "/" + newsItem.getSubType());
        }
        return ret;
    }

    @Override
    public int getViewTypeCount() {
        // Thirteen holder numbers plus the legacy type give 14 types; Android expects
        // getItemViewType to return 0 to count minus one, and the largest value, 13, fits. ALL
        // must list every holder number or the count falls short.
        return BlankHolderTypeNums.ALL.length + 1;
    }

    /**
     * Maps an item to its holder type and, when getRootBinderDef is true, a new binder; with false
     * the binder slot is null. Branches are tested in order and the first match wins, so an item
     * passing several tests gets the earlier one. Several branches share a holder number, e.g.
     * check-ins, likes, joins and thumbs all give 1, so a row built for one can be recycled for
     * another. Throws RuntimeException on null and UnsupportedTypeException when nothing matches.
     */
    public BinderDef getBinderDefForType(NewsItem newsItem, boolean getRootBinderDef) throws NewsItem.UnsupportedTypeException {
        if (newsItem == null) {
            throw new RuntimeException("cant pass a null news item");
        }

        BinderDef ret;

        // Type and subtype tests come first; the later branches decide by the class of the item's
        // data object.
        if (newsItem.isSubTypeCricketWicket()) {
            ret = new BinderDef(((getRootBinderDef) ? new WicketRowBinder() : null), BlankHolderTypeNums.BLANK_WICKET_ROW_HOLDER);
        } else if (newsItem.isSystemType()) {
            ret = new BinderDef(((getRootBinderDef) ? new SystemRowBinder(mDensityMult) : null), BlankHolderTypeNums.BLANK_SYSTEM_HOLDER);
        } else if (newsItem.isEspnImageType()) {
            ret = new BinderDef(((getRootBinderDef) ? new EspnImageRowBinder() : null), BlankHolderTypeNums.BLANK_ESPN_IMAGE_HOLDER);
        } else if (newsItem.isEspnVideoType()) {
            ret = new BinderDef(((getRootBinderDef) ? new EspnVideoRowBinder() : null), BlankHolderTypeNums.BLANK_ESPN_VIDEO_HOLDER);
        } else if (newsItem.isTweet()) {
            ret = new BinderDef(((getRootBinderDef) ? new TweetRowBinder() : null), BlankHolderTypeNums.BLANK_TWEET_HOLDER);
        } else if (newsItem.isInstagram()) {
            ret = new BinderDef(((getRootBinderDef) ? new InstagramRowBinder() : null), BlankHolderTypeNums.BLANK_LRG_IMG_HOLDER);
        } else if (newsItem.isSubTypeCricketStartOfPlay()) {
            // Start and end of play share holder number 2, so each of those binders must set every
            // field of the shared holder.
            ret = new BinderDef(((getRootBinderDef) ? new CricketStartOfPlayBinder() : null), BlankHolderTypeNums.BLANK_CRICKET_PLAY_HOLDER);
        } else if (newsItem.isSubTypeCricketEndOfPlay()) {
            ret = new BinderDef(((getRootBinderDef) ? new CricketEndOfPlayBinder() : null), BlankHolderTypeNums.BLANK_CRICKET_PLAY_HOLDER);
        } else if (newsItem.getUncastData() instanceof NewsItem.DataSocialCheckIn) {
            ret = new BinderDef(((getRootBinderDef) ? new SocialCheckInBinder() : null), BlankHolderTypeNums.BLANK_SMALL_THUMB_HOLDER);
        } else if (newsItem.getUncastData() instanceof NewsItem.DataSocialLike) {
            ret = new BinderDef(((getRootBinderDef) ? new SocialLikesBinder() : null), BlankHolderTypeNums.BLANK_SMALL_THUMB_HOLDER);
        } else if (newsItem.getUncastData() instanceof NewsItem.DataSocialJoin) {
            ret = new BinderDef(((getRootBinderDef) ? new SocialJoinBinder() : null), BlankHolderTypeNums.BLANK_SMALL_THUMB_HOLDER);
        } else if (newsItem.getUncastData() instanceof NewsItem.DataSocialChatGroup) {
            ret = new BinderDef(((getRootBinderDef) ? new SocialChatGroupBinder() : null), BlankHolderTypeNums.BLANK_LARGE_THUMB_HOLDER);
        } else if (newsItem.getUncastData() instanceof NewsItem.DataSocialThumb) {
            ret = new BinderDef(((getRootBinderDef) ? new SocialThumbBinder() : null), BlankHolderTypeNums.BLANK_SMALL_THUMB_HOLDER);
        } else if (newsItem.getUncastData() instanceof NewsItem.DataAstroVideo) {
            ret = new BinderDef(((getRootBinderDef) ? new AstroVideoBinder() : null), BlankHolderTypeNums.BLANK_ASTRO_VIDEO_HOLDER);
        } else if (newsItem.getUncastData() instanceof NewsItem.DataYoutubeOfficial) {
            ret = new BinderDef(((getRootBinderDef) ? new YoutubeOfficialBinder() : null), BlankHolderTypeNums.BLANK_YOUTUBE_OFFICIAL_VIDEO_HOLDER);
        } else if (newsItem.getUncastData() instanceof NewsItem.DataNews) {
            // Only NewsBinder is given the adapter itself and the SpiceManager.
            ret = new BinderDef(((getRootBinderDef) ? new NewsBinder(this, mSpiceManager) : null), BlankHolderTypeNums.BLANK_NEWS_HOLDER);
        }

        else {
            // getItemViewType turns this exception into the legacy type 0.
            throw new NewsItem.UnsupportedTypeException("unsupported:" + newsItem.getType());
        }
        return ret;
    }

    @Override
    public View getViewDelegate(int position, View convertView, ViewGroup parent) {

        // A recycled error row, recognised by that id, has no holder a binder could use, so it is
        // dropped and a new row is built.
        if (convertView != null && convertView.getId() == R.id.list_item_error_inflating) {
            convertView = null;
        }

        View ret = getInternalViewDelegate(position, convertView, parent);

        // Fonts are overridden only on rows created in this call; a recycled row kept the fonts
        // set when it was first made.
        if (convertView == null) {
            FontUtil.overrideFonts(ret);
        }
        return ret;
    }

    private View getInternalViewDelegate(int position, View convertView, ViewGroup parent) {
        View ret;
        try {
            NewsItem newsItem = getItem(position);
            // Recomputes the view type, so the same dispatch as getItemViewType picks between the
            // legacy and binder paths.
            boolean usingLegacyAllInOne = (getItemViewType(position) == VIEW_TYPE_LEGACY_ALL_IN_ONE);
            if (usingLegacyAllInOne) {
                ret = getInternalViewDelegateLEGACY(position, convertView, parent, newsItem);
            } else {
                // A new binder is created for every bind and given the shared Picasso instance
                // and context before setData runs.
                RootBinder rootBinder = getBinderDefForType(newsItem, true).mRootBinder;
                rootBinder.setContext(sPicasso, mContext);
                // With no view to reuse, the binder's own holder class builds the row from the
                // inflater; otherwise the recycled view, of the same view type, is bound in place.
                if (convertView == null) {
                    RootHolder rootHolder = rootBinder.createHolderObject();
                    ret = rootHolder.getViewAndTag(mInflater, parent);
                } else ret = convertView;
                rootBinder.setData(newsItem.getUncastData(), ret);
            }
        } catch (Exception e) {
            // Catching every Exception keeps one bad item, such as a failed cast in a binder or a
            // null field in its data, from breaking the whole list.
            ExceptionHandler.saveException(new GalvezoException("error creating view for newsItemAdapter", e), null); //posts any errors to the remote reporting system
            e.printStackTrace();
            // This error layout is what getViewDelegate later recognises and refuses to recycle.
            ret = mInflater.inflate(R.layout.list_item_error_inflating, parent, false);
        }

        return ret;
    }

    /**
     * Deprecated all-in-one path. Reuses convertView only when its tag is a
     * LegacyNewsItemsViewHolder; otherwise it inflates the legacy layout and tags it with a new
     * holder. Binding is skipped, with a warning, when the holder has no image holder.
     */
    @Deprecated
    private View getInternalViewDelegateLEGACY(int position, View convertView, ViewGroup parent, NewsItem newsItem) {
        LegacyNewsItemsViewHolder viewHolder;
        if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof LegacyNewsItemsViewHolder)) {
            convertView = mInflater.inflate(R.layout.list_item_news_legacy_all_in_one, parent, false);
            viewHolder = new LegacyNewsItemsViewHolder(convertView, mContext);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (LegacyNewsItemsViewHolder) convertView.getTag();
        }
        if ((newsItem != null && viewHolder != null) && viewHolder.getImageHolder() != null) {
            viewHolder.bind(mContext, newsItem);
        } else {
            XLog.w("not binding - how can this be!");
        }
        return convertView;
    }

    @Override
    public void firstTimeEndOfListReached(int pos) {
        // Forwards the paging event unchanged to the callback given in the constructor.
        mPagedListCallbackDelegate.firstTimeEndOfListReached(pos);
    }

    public ArrayList<NewsItem> getFeedItems() {
        return mFeedItems;
    }

    public void setFeedItems(ArrayList<NewsItem> feedItems) {
        mFeedItems = feedItems;
    }

    /**
     * Empties the current list in place, so a list obtained earlier from getFeedItems is emptied
     * too.
     */
    public void clear() {
        if (mFeedItems != null)
            mFeedItems.clear();
    }

    /**
     * Registered on the shared Picasso instance; a failed load only writes a warning with the URI
     * and the exception message.
     */
    public static class PicassoListener implements Picasso.Listener {
        @Override
        public void onImageLoadFailed(Picasso picasso, Uri uri, Exception exception) {
            XLog.w("Image load failed: " + uri + " : " + exception.getMessage());
        }
    }

    /**
     * Pairs a view type with a binder, which is null when getBinderDefForType was called with
     * false.
     */
    private static class BinderDef {
        public final RootBinder mRootBinder;
        public final int blankHolderTypeInt;

        private BinderDef(RootBinder rootBinder, int blankHolderTypeInt) {
            this.mRootBinder = rootBinder;
            this.blankHolderTypeInt = blankHolderTypeInt;
        }
    }

    /**
     * Row view types for the binder path, 1 through 13, none equal to the legacy type 0.
     */
    private interface BlankHolderTypeNums {

        int BLANK_SMALL_THUMB_HOLDER = 1;
        int BLANK_CRICKET_PLAY_HOLDER = 2;
        int BLANK_LRG_IMG_HOLDER = 3;
        int BLANK_SYSTEM_HOLDER = 4;
        int BLANK_WICKET_ROW_HOLDER = 5;
        int BLANK_LARGE_THUMB_HOLDER = 6;
        int BLANK_NEWS_HOLDER = 7;
        int BLANK_TWEET_HOLDER = 8;
        int BLANK_VIDEO_HOLDER = 9;
        int BLANK_ESPN_IMAGE_HOLDER = 10;
        int BLANK_ESPN_VIDEO_HOLDER = 11;
        int BLANK_ASTRO_VIDEO_HOLDER = 12;
        int BLANK_YOUTUBE_OFFICIAL_VIDEO_HOLDER = 13;
        /**
         * The length of ALL sets getViewTypeCount, so each number must appear exactly once; the
         * order does not matter.
         */
        int[] ALL = new int[]{BLANK_SMALL_THUMB_HOLDER, BLANK_VIDEO_HOLDER, BLANK_CRICKET_PLAY_HOLDER, BLANK_LRG_IMG_HOLDER,
                BLANK_SYSTEM_HOLDER, BLANK_WICKET_ROW_HOLDER, BLANK_LARGE_THUMB_HOLDER, BLANK_NEWS_HOLDER, BLANK_TWEET_HOLDER, BLANK_ESPN_IMAGE_HOLDER,
                BLANK_ESPN_VIDEO_HOLDER, BLANK_ASTRO_VIDEO_HOLDER, BLANK_YOUTUBE_OFFICIAL_VIDEO_HOLDER};
    }
}
