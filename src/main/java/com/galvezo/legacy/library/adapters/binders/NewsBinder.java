/*
 * Fills a news-article row and wires its actions. setData fills in the text fields, loads the
 * source icon and a square thumbnail through Picasso, and makes a row click log an analytics event
 * and open the article screen. The like, dislike and huddle buttons act only after the user has
 * linked a Facebook account. A thumb click updates the item's local status and the button states
 * at once, then sends a NewsThumbItem request through the SpiceManager. Its result swaps the local
 * status for a server status, or resets it on failure, and calls notifyDataSetChanged on the
 * adapter so rows are bound again. mContext and mPicasso come from RootBinder.setContext, which
 * must run before binding.
 */
package com.galvezo.legacy.library.adapters.binders;

import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.galvezo.legacy.library.activities.NewsItemHtmlFragmentActivity;
import com.galvezo.legacy.library.adapters.rootholders.BlankNewsHolder;
import com.galvezo.legacy.library.application.ApplicationBase;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.model.NewsItem;
import com.galvezo.legacy.library.util.DateUtils;
import com.galvezo.legacy.library.util.TagUtil;
import com.galvezo.legacy.library.webapi.WebApiClient;
import com.galvezo.shared.activities.HuddleFilteredListActivity;
import com.galvezo.shared.remote.facebook.FbConnectHelper;
import com.galvezo.shared.remote.webapi.galvezo.requests.NewsThumbItem;
import com.galvezo.shared.util.XLog;
import com.google.android.gms.tagmanager.DataLayer;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.Map;

public class NewsBinder extends RootBinder<BlankNewsHolder> {

    /**
     * Runs the thumb requests; their listeners update the shared item and then refresh mAdapter.
     */
    private final SpiceManager mSpiceManager;
    /**
     * Refreshed after every thumb response, so that rebinding shows the item's final like status.
     */
    private final BaseAdapter  mAdapter;

    public NewsBinder(BaseAdapter adapter, SpiceManager spiceManager) {
        mSpiceManager = spiceManager;
        mAdapter = adapter;
    }

    @Override
    protected void setData(final NewsItem.Data uncastData, final View root, final BlankNewsHolder holder) {

        // The adapter must send only DataNews items here; any other Data subclass fails this cast
        // with a ClassCastException.
        final NewsItem.DataNews specificData = (NewsItem.DataNews)uncastData;

        setNewsIcon(specificData.payload.source, holder);

        holder.title.setText(specificData.payload.title);
        holder.mainText.setText(specificData.payload.synopsis);
        // datetime is multiplied by 1000, a seconds-to-milliseconds scale; the L suffix keeps the
        // product in long arithmetic so it cannot overflow int.
        holder.date.setText(DateUtils.getTimeInterval(specificData.datetime * 1000L));
        holder.author.setText("By " + specificData.payload.author);

        // Both sides are resized to the same dimension, and centerCrop fills that square by
        // cropping the overflow, so thumbs of any aspect ratio come out the same size.
        mPicasso
                .load(specificData.payload.thumb)
                .resize(
                        ApplicationBase.getAppContext().getResources().getDimensionPixelSize(R.dimen.news_thumb_lg_dim),
                        ApplicationBase.getAppContext().getResources().getDimensionPixelSize(R.dimen.news_thumb_lg_dim)
                ).centerCrop().into(holder.thumb);

        // A new listener is set on every bind because rows are reused and the closure captures
        // this item's data.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DataLayer.mapOf takes alternating key and value arguments; the label embeds the
                // article title.
                Map<String, Object> map = DataLayer.mapOf("event", "userAction",
                        "screenName", "Feeds",
                        "eventCategory", "Read",
                        "eventAction", "Feeds + Astro",
                        "eventLabel", String.format("Article: %s", specificData.payload.title));

                TagUtil.tagEvent(mContext, map);

                Intent intent = new Intent(root.getContext(), NewsItemHtmlFragmentActivity.class);
                intent.putExtra("ArticleId", specificData.articleId);
                intent.putExtra("ArticleTitle", specificData.payload.title);
                root.getContext().startActivity(intent);
            }
        });

        setupActionButtons(holder, specificData);

    }

    /**
     * Selection is first taken from the item's current like status, then each click toggles it
     * right away, before the server replies.
     */
    private void setupActionButtons(final BlankNewsHolder holder, final NewsItem.DataNews specificData) {

        //likes
        holder.likesBut.setSelected((specificData.getLikeStatus() == NewsItem.DataNews.ThumbStatus.UP));
        holder.likesBut.setOnClickListener(new FacebookGateClickListener(
                R.string.facebook_prompt_from_news_row_likes_but) {
            @Override
            public void fbConnectedOnClick(View v) {
                // The new status is read from the selection before it is flipped on the next line.
                // Example: if the button is unselected, the status becomes UP and the button
                // selected; if it was selected, the status becomes NONE. In both cases
                // ThumbType.UP is sent, and the server reply decides the final state in
                // doThumbsCall.
                specificData.setLocalLikeStatus(holder.likesBut.isSelected() ?
                        NewsItem.DataNews.ThumbStatus.NONE : NewsItem.DataNews.ThumbStatus.UP);
                holder.likesBut.setSelected(!holder.likesBut.isSelected());
                // Like and dislike exclude each other, so the opposite button is cleared.
                holder.dislikesBut.setSelected(false);
                doThumbsCall(specificData, NewsThumbItem.ThumbType.UP);

            }

        });

        holder.dislikesBut.setSelected((specificData.getLikeStatus() == NewsItem.DataNews.ThumbStatus.DOWN));
        holder.dislikesBut.setOnClickListener(new FacebookGateClickListener(
                R.string.facebook_prompt_from_news_row_likes_but) {
            @Override
            public void fbConnectedOnClick(View v) {
                // Mirror of the like button: a selected button goes to NONE, otherwise to DOWN,
                // and the request always carries ThumbType.DOWN.
                specificData.setLocalLikeStatus(holder.dislikesBut.isSelected() ?
                        NewsItem.DataNews.ThumbStatus.NONE : NewsItem.DataNews.ThumbStatus.DOWN);
                holder.dislikesBut.setSelected(!holder.dislikesBut.isSelected());
                holder.likesBut.setSelected(false);
                doThumbsCall(specificData, NewsThumbItem.ThumbType.DOWN);

            }
        });



        //huddle button
        holder.huddleBut.setOnClickListener(new FacebookGateClickListener(R.string.facebook_prompt_from_huddle_in_article) {

            @Override
            public void fbConnectedOnClick(View v) {
                // Opens the huddle list for this article, keyed by its id and title with the type
                // "article".
                Intent intent = HuddleFilteredListActivity.getIntent(
                        v.getContext(),
                        specificData.articleId,
                        specificData.payload.title,
                        "article");
                v.getContext().startActivity(intent);
            }

        });



    }

    /**
     * Settles the optimistic status once the server answers; both outcomes end with
     * notifyDataSetChanged, so the visible buttons are redrawn from the item.
     */
    private void doThumbsCall(final NewsItem.DataNews specificData, final NewsThumbItem.ThumbType thumbType) {

        mSpiceManager.execute(new NewsThumbItem(specificData.articleId, thumbType), new RequestListener<NewsThumbItem.Result>() {

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // On failure the local status is set to NONE, so after the refresh the row shows
                // no thumb.
                specificData.setLocalLikeStatus(NewsItem.DataNews.ThumbStatus.NONE);
                mAdapter.notifyDataSetChanged();
                try {
                    Toast.makeText(mContext, "Error setting like state. Please try again.", Toast.LENGTH_LONG).show();
                } catch (Exception err) { }
            }

            @Override
            public void onRequestSuccess(NewsThumbItem.Result result) {
                // The optimistic local status is dropped, and the server status set below takes
                // its place.
                specificData.clearLocalLikeStatus();
                // "created" and "updated" mean the requested thumb was stored, so it is mapped to
                // UP or DOWN; "deleted" maps to NONE; any other status is only logged and leaves
                // the server status as it was.
                if (result.status.equals("created") || result.status.equals("updated")) {
                    switch (thumbType) {
                        case UP:
                            specificData.setServerLikeStatus(NewsItem.DataNews.ThumbStatus.UP);
                            break;
                        case DOWN:
                            specificData.setServerLikeStatus(NewsItem.DataNews.ThumbStatus.DOWN);
                            break;
                    }
                }
                else if (result.status.equals("deleted")) {
                    specificData.setServerLikeStatus(NewsItem.DataNews.ThumbStatus.NONE);
                }
                else {
                    XLog.e("unknown status:" + result.status);
                }
                mAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Runs fbConnectedOnClick only when a Facebook account is linked; otherwise it shows the link
     * dialog with the prompt string given at construction.
     */
    private abstract class FacebookGateClickListener implements View.OnClickListener {

        private int mTextId;

        protected FacebookGateClickListener(int textId) {
            mTextId = textId;
        }

        @Override
        public void onClick(View v) {
            if (FbConnectHelper.hasUserAssociatedFbAccount()) {
                fbConnectedOnClick(v);
            }
            else {
                showFacebookDialog(v, mTextId);
            }
        }

        public abstract void fbConnectedOnClick(View v);

    }

    /**
     * The view's context must implement FbConnectHelper.FacebookHelperHost, or this cast throws a
     * ClassCastException.
     */
    private void showFacebookDialog(View view, int textId) {
        ((FbConnectHelper.FacebookHelperHost)view.getContext())
                .getFbConnectHelper()
                .showAssociateFacebookDialog(textId);
    }

    @Override
    public BlankNewsHolder createHolderObject() {
        return new BlankNewsHolder();
    }

    /**
     * The icon is made visible and loaded from a URL that WebApiClient builds from the article's
     * source string.
     */
    private void setNewsIcon(String source, BlankNewsHolder holder) {

        holder.icon.setVisibility(View.VISIBLE);
        String iconUrl = WebApiClient.getNewsIconUrl(source);
        mPicasso.load(iconUrl).into(holder.icon);

    }
}
