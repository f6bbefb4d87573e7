/*
 * Shows one video's details: title, byline, relative date, excerpt and a thumbnail that opens a
 * third-party player, plus Facebook, Twitter and huddle buttons. The video either arrives
 * serialized in the launching intent built by getIntent, or is fetched by id through
 * NewsGetItemCall, with FrameLayoutWithState switching between loading, error and content. Both
 * paths run setupVideoItem and then setupView, which build the share link and Facebook post bundle
 * and wire the buttons. Facebook actions that need an associated account wait for an
 * EventFacebookConnected event, which reaches onEvent while the activity is registered with
 * EventBus between onCreate and onDestroy.
 */
package com.galvezo.shared.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.Session;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.model.NewsItem;
import com.galvezo.legacy.library.util.DateUtils;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.remote.facebook.FbConnectAuthUtil;
import com.galvezo.shared.remote.facebook.FbConnectHelper;
import com.galvezo.shared.remote.picasso.PicassoFix;
import com.galvezo.shared.remote.twitter.TwitterActionsHelper;
import com.galvezo.shared.remote.webapi.galvezo.requests.NewsGetItemCall;
import com.galvezo.shared.ui.view.widgets.FrameLayoutWithState;

import de.greenrobot.event.EventBus;

public class VideoDetailActivity extends ActivityBase {

    /**
     * Intent key for a serialized DataAstroVideo; getIntent writes it, and onCreate prefers it
     * over the id key when both are present.
     */
    private static String INTENT_EXTRA_ASTRO_VIDEO = "INTENT_EXTRA_ASTRO_VIDEO";
    /**
     * Intent key for a video id string; when only this is present, the video is fetched from the
     * web API instead.
     */
    public static final String EXTRA_ITEM_DETAIL_VIDEO_ID = "video_id";

    private NewsItem.DataAstroVideo mAstroVideo;
    private FrameLayoutWithState mFrameLayoutWithState;

    private ImageView mVideoPreview;
    private Button mTweetShare;
    private Button mFacebookShare;
    private TextView mVideoTitle;
    private TextView mVideoDescription;
    private TextView mVideoByline;
    private TextView mVideoDay;
    private Button mHuddle;
    private FbConnectAuthUtil authUtil;
    /**
     * Facebook post fields built by setupVideoItem; null until a video has been set up.
     */
    private Bundle postParams;

    private String mediaUrl;
    /**
     * Action deferred until Facebook is connected; onEvent runs it and clears it, and opens a
     * write session instead when it is null.
     */
    private Runnable mDoOnFbConnectedRunnable;

    private String mVideoItemId;
    private boolean mPendingShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_details);
        setupActionBar();
        // Registered here and unregistered in onDestroy, so onEvent only receives
        // EventFacebookConnected during this activity's life.
        EventBus.getDefault().register(this);

        mVideoPreview = (ImageView) findViewById(R.id.activity_video_details_preview);
        mVideoPreview.setColorFilter(getResources().getColor(R.color.bg_grey), PorterDuff.Mode.DARKEN);
        mTweetShare = (Button) findViewById(R.id.activity_video_details_tweet);

        mFrameLayoutWithState = (FrameLayoutWithState) findViewById(R.id.root_state);
        authUtil = new FbConnectAuthUtil();

        mFacebookShare = (Button) findViewById(R.id.activity_video_details_facebook);

        mVideoTitle = (TextView) findViewById(R.id.activity_video_details_title);
        mVideoDescription = (TextView) findViewById(R.id.activity_video_details_excerpt);
        mVideoByline = (TextView) findViewById(R.id.activity_video_details_by);
        mVideoDay = (TextView) findViewById(R.id.activity_video_details_day);
        mHuddle = (Button) findViewById(R.id.activity_video_details_huddle);

        // The serialized video wins over the id; if neither extra is present, nothing is loaded
        // and no view state is set.
        if (getIntent().hasExtra(INTENT_EXTRA_ASTRO_VIDEO)) {
            mFrameLayoutWithState.setViewState(FrameLayoutWithState.ViewState.CONTENT);
            mAstroVideo = (NewsItem.DataAstroVideo) getIntent().getSerializableExtra(INTENT_EXTRA_ASTRO_VIDEO);

            setupVideoItem();
            setupView();
        } else if (getIntent().hasExtra(EXTRA_ITEM_DETAIL_VIDEO_ID)) {
            mVideoItemId = getIntent().getStringExtra(EXTRA_ITEM_DETAIL_VIDEO_ID);
            loadContent();
        }
    }

    private void loadContent() {
        // Shows the loading state first; on failure, showErrorView offers a tap-to-retry that
        // calls back into this method.
        mFrameLayoutWithState.setViewState(FrameLayoutWithState.ViewState.LOADING);
        NewsGetItemCall.doAsyncGet(mVideoItemId, new WebApiResponseTaskListener<NewsGetItemCall.Result>() {
            @Override
            public void onLoadComplete(Integer taskId, NewsGetItemCall.Result result) {
                if (result.isError()) {
                    showErrorView();
                } else {
                    mFrameLayoutWithState.setViewState(FrameLayoutWithState.ViewState.CONTENT);
                    // The item's payload is cast to DataAstroVideo, so the id must name a video
                    // item.
                    mAstroVideo = (NewsItem.DataAstroVideo) result.newsItem.getUncastData();
                    // setupVideoItem runs first so that mediaUrl and postParams exist for the
                    // share buttons wired in setupView.
                    setupVideoItem();
                    setupView();
                }
            }
        });
    }

    private void setupVideoItem() {
        // The Movideo media id fills the %s; the resulting page link becomes the Facebook post
        // link and is appended to the tweet text.
        mediaUrl = String.format("http://www.stadiumastro.com/video/detail.aspx?mediaid=%s", mAstroVideo.movideoMediaId);
        postParams = new Bundle();
        postParams.putString("name", mAstroVideo.title);
        postParams.putString("message", mAstroVideo.excerpt);
        postParams.putString("link", mediaUrl);
        postParams.putString("picture", mAstroVideo.thumbnail);
    }

    private void setupView() {
        PicassoFix.with(this).load(mAstroVideo.thumbnail).into(mVideoPreview);
        mVideoPreview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the thumbnail hands the Movideo API key, alias and media id to the
                // external player.
                VideoController.show3rdPartyMovideoPlayer(VideoDetailActivity.this,
                        mAstroVideo.movideoApiKey,
                        mAstroVideo.movideoAlias,
                        mAstroVideo.movideoMediaId);
            }
        });

        mVideoTitle.setText(mAstroVideo.title);
        mVideoByline.setText("By Stadium Astro");
        mVideoDay.setText(DateUtils.getTimeInterval(mAstroVideo.date * 1000));
        mVideoDescription.setText(mAstroVideo.excerpt);

        mFacebookShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPendingShare = true;
                authUtil.openSessionForWrite(VideoDetailActivity.this, postParams);
            }
        });

        mTweetShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tweet text is the title, a space, then the page link.
                TwitterActionsHelper.fireComposeWebIntent(VideoDetailActivity.this, mAstroVideo.title + " " + mediaUrl, null);
            }
        });


        mHuddle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an associated account, the huddle list opens at once; otherwise the same
                // launch is stored and run by onEvent once the association dialog leads to
                // EventFacebookConnected.
                if (FbConnectHelper.hasUserAssociatedFbAccount()) {
                    Intent intent = HuddleFilteredListActivity.getIntent(VideoDetailActivity.this, mAstroVideo.id, mAstroVideo.title, HuddleFilteredListActivity.INTENT_VAL_ITEM_TYPE_VIDEO);
                    startActivity(intent);
                } else {
                    mDoOnFbConnectedRunnable = new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = HuddleFilteredListActivity.getIntent(VideoDetailActivity.this, mAstroVideo.id, mAstroVideo.title, HuddleFilteredListActivity.INTENT_VAL_ITEM_TYPE_VIDEO);
                            startActivity(intent);
                        }
                    };
                    getFbConnectHelper().showAssociateFacebookDialog(R.string.facebook_prompt_from_huddle_in_article);
                }
            }
        });

        // The share listener below uses this local authUtil rather than the field; its callback
        // opens a write session with postParams once authentication completes.
        final FbConnectAuthUtil authUtil = new FbConnectAuthUtil();
        authUtil.setCallback(new FbConnectAuthUtil.Callback() {
            @Override
            public void onFacebookResult(FbConnectAuthUtil.FbAuthResult result, Session userSession) {
                switch (result) {
                    case COMPLETED:
                        authUtil.openSessionForWrite(VideoDetailActivity.this, postParams);
                        break;
                }
            }
        });

        mFacebookShare = (Button) findViewById(R.id.activity_video_details_facebook);
        mFacebookShare.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                // Without an associated account, only the association dialog is shown here; the
                // share then comes from onEvent, which opens a write session on the field authUtil
                // when no huddle action is pending.
                if (!FbConnectHelper.hasUserAssociatedFbAccount()) {
                    final FbConnectHelper helper = new FbConnectHelper(VideoDetailActivity.this);
                    helper.showAssociateFacebookDialog(R.string.facebook_default_prompt_text);

                } else {
                    authUtil.openSessionForWrite(VideoDetailActivity.this, postParams);
                }

            }
        });

        mVideoTitle = (TextView) findViewById(R.id.activity_video_details_title);
        mVideoDescription = (TextView) findViewById(R.id.activity_video_details_excerpt);
        mVideoByline = (TextView) findViewById(R.id.activity_video_details_by);
        mVideoDay = (TextView) findViewById(R.id.activity_video_details_day);

        mVideoTitle.setText(mAstroVideo.title);
        mVideoByline.setText("By Stadium Astro");
        mVideoDay.setText(DateUtils.getTimeInterval(mAstroVideo.date * 1000));
        mVideoDescription.setText(mAstroVideo.excerpt);
    }

    /**
     * Builds the intent for the serialized path; onCreate reads the item back with
     * getSerializableExtra and casts it.
     */
    public static Intent getIntent(Context context, NewsItem.DataAstroVideo item) {
        Intent intent = new Intent(context, VideoDetailActivity.class);
        intent.putExtra(INTENT_EXTRA_ASTRO_VIDEO, item);
        return intent;
    }

    /**
     * Set up the action bar.
     */
    private void setupActionBar() {
        // The up arrow is handled in onOptionsItemSelected, which finishes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the active Facebook Session so that a login or permission flow
        // started by openSessionForWrite can finish; skipped when no session is active.
        if (Session.getActiveSession() != null) {
            Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
        }
    }

    /**
     * Called by EventBus when Facebook connects: a pending huddle launch takes priority over
     * sharing, and both pending markers are cleared afterwards, so each connection triggers one
     * action.
     */
    public void onEvent(FbConnectHelper.EventFacebookConnected event) {
        if (mDoOnFbConnectedRunnable != null) {
            mDoOnFbConnectedRunnable.run();
        } else {
            authUtil.openSessionForWrite(this, postParams);
        }
        mPendingShare = false;
        mDoOnFbConnectedRunnable = null;
    }


    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Home finishes this activity rather than navigating to a parent; other items return false
        // and are left unconsumed.
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }
        return false;
    }

    private void showErrorView() {
        // The retry listener is attached before the ERROR state is shown, so the error view
        // responds to taps as soon as it appears.
        mFrameLayoutWithState.findViewById(R.id.error_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadContent();
            }
        });
        mFrameLayoutWithState.setViewState(FrameLayoutWithState.ViewState.ERROR);
    }
}
