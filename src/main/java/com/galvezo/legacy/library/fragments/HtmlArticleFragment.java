/*
 * Shows one news article, chosen by the "ArticleId" intent extra, in a WebView, with an optional
 * banner ad and interstitial ad. onViewCreated configures the WebView and its link handling, then
 * loadArticleContent fetches the item through NewsGetItemCall while FrameLayoutWithState switches
 * between loading, content and error states. Links with a "chat" scheme open a filtered huddle
 * list; if no Facebook account is associated, the request is stored as a Runnable and replayed
 * when EventBus reports the connection. A saved-state flag marks a recreated fragment so the
 * interstitial is not requested again after a restore.
 */
package com.galvezo.legacy.library.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.admarvel.android.ads.AdMarvelActivity;
import com.admarvel.android.ads.AdMarvelAd;
import com.admarvel.android.ads.AdMarvelInterstitialAds;
import com.admarvel.android.ads.AdMarvelUtils;
import com.admarvel.android.ads.AdMarvelVideoActivity;
import com.admarvel.android.ads.AdMarvelView;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.model.NewsItem;
import com.galvezo.legacy.library.webapi.WebApiClient;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.activities.HuddleFilteredListActivity;
import com.galvezo.shared.remote.facebook.FbConnectHelper;
import com.galvezo.shared.remote.webapi.galvezo.requests.NewsGetItemCall;
import com.galvezo.shared.ui.view.widgets.FrameLayoutWithState;
import com.galvezo.shared.util.AdMarvelAdUtil;
import com.galvezo.shared.util.XLog;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class HtmlArticleFragment extends Fragment {

    ////////////////////////////////
    // Private Members
    ////////////////////////////////
    private static final String LOG_TAG = "HtmlArticleFragment";
    /**
     * Only the presence of this key in saved state matters; onSaveInstanceState always stores true
     * under it.
     */
    private static final String SAVED_STATE_RESTARTED = "SAVED_STATE_RESTARTED";

    private static final String MIME = "text/html";
    private static final String ENCODING = "utf-8";
    /**
     * Base URL passed to loadDataWithBaseURL so relative links in the article resolve against it;
     * a link to this same address is caught in shouldOverrideUrlLoading and redisplays the stored
     * article instead of navigating.
     */
    private static final String BASE_URL = "http://www.news-site.example/";

    private View mView;
    private WebView mWebView;
    /**
     * Set by the interstitial listener when the video ad activity launches, and finished and
     * cleared when the interstitial closes.
     */
    private Activity mAdMarvelVideoActivity;
    private Activity mAdMarvelActivity;
    /**
     * Replaced by a new instance whenever an interstitial is requested; onDestroy clears the
     * listener on whichever instance is current.
     */
    private AdMarvelInterstitialAds mAdMarvelInterstitialAds;
    private FrameLayoutWithState mFrameLayoutWithState;

    // text from the article
    private String mArticleHtml;
    /**
     * Plain-text title handed to the huddle activity; it stays null if the article has no title or
     * has not loaded yet.
     */
    private String mArticleTitle;

    // save the id so we can reget
    private String mArticleId;
    /**
     * At most one pending action: set when a chat link needs Facebook first, run and cleared by
     * onEvent, and overwritten by a later chat click.
     */
    private Runnable mDoOnFbConnectedRunnable;

    // ad stuff
    private AdMarvelView mMarvelAd;

    ////////////////////////////////
    // Public Methods
    ////////////////////////////////

    ///////////////////////////////////////////////////
    // CLOSE public method
    ///////////////////////////////////////////////////
    public void close() {

        // mWebView is null before onViewCreated has run, so close() is a no-op then.
        if (mWebView != null) {
            mWebView.stopLoading();
        }
    }

    ////////////////////////////////
    // Life Cycle
    ////////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // Created up front so onDestroy can call setListener without a null check even when no
        // interstitial was ever requested.
        mAdMarvelInterstitialAds = new AdMarvelInterstitialAds(getActivity().getApplicationContext());
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // Only inflation happens here; all wiring waits for onViewCreated, where getViewHandles
        // reads from mView.
        mView =inflater.inflate(R.layout.fragment_html_article, container, false);
        return mView;

    }

    ///////////////////////////////////////////////////
    // onViewCreated
    ///////////////////////////////////////////////////
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        getViewHandles();

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // called for links inside the article
                boolean result;
                // The literal equals BASE_URL, so a link back to the base address reloads the
                // stored HTML; the match ignores case.
                if (url.equalsIgnoreCase("http://www.news-site.example/")){
                    showHtml(mArticleHtml);
                    result = true;
                } else {
                    // this catches the chat button links
                    // If the link matches the scheme, then handle it.
                    Uri hyperLinkUri = Uri.parse(url);
                    if(hyperLinkUri.getScheme().equals("chat"))
                    {
                        huddleButtonPressed(hyperLinkUri);
                        // since we picked this up we return true which keeps web view and item details from reloading the item
                        result = true;
                    } else {
                        // false lets the web view load the url itself
                        result = false;
                    }
                }
                return result;
            }
        });

        mWebView.setScrollbarFadingEnabled(false);

        // given that we require an argument to this guy that either has content or an id -- get and show
        if(getActivity().getIntent().getExtras() == null) {
            // Both a missing extras bundle and a missing "ArticleId" end in a RuntimeException, so
            // callers must always supply the id.
            throw new RuntimeException("You need to start this activity with content or a content id");
        }
        String articleId = getActivity().getIntent().getExtras().getString("ArticleId");
        if (articleId == null) {
            throw new RuntimeException("No intent ids set");
        }

        mArticleId = articleId;
        // The fragment counts as restarted only when saved state carries SAVED_STATE_RESTARTED,
        // which blocks the interstitial for this load.
        loadArticleContent(articleId, savedInstanceState != null && savedInstanceState.containsKey(SAVED_STATE_RESTARTED));
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        EventBus.getDefault().unregister(this);

        // Detaching the listener stops later interstitial callbacks from reaching this fragment's
        // fields or calling getActivity().
        mAdMarvelInterstitialAds.setListener(null);

        if (mMarvelAd != null) {
            mMarvelAd.destroy();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Any save marks the next creation from this state as a restart.
        outState.putBoolean(SAVED_STATE_RESTARTED, true);
    }

    ////////////////////////////////
    // Private methods
    ////////////////////////////////
    private void huddleButtonPressed(final Uri uri) {
        // With an associated account the huddle opens at once; otherwise the launch waits for the
        // connection event, which stays pending if the user never connects.
        if (FbConnectHelper.hasUserAssociatedFbAccount()) {
            startFilteredHuddleActivity(uri);
        } else {
            // The Runnable captures this uri, so the huddle opened after connecting is the one for
            // the link that was tapped.
            mDoOnFbConnectedRunnable = new Runnable() {
                @Override
                public void run() {
                    startFilteredHuddleActivity(uri);
                }
            };
            ((FbConnectHelper.FacebookHelperHost)getActivity()).getFbConnectHelper().showAssociateFacebookDialog(R.string.facebook_prompt_from_huddle_in_article);
        }
    }

    ///////////////////////////////////////////////////
    // startFilteredHuddleActivity
    ///////////////////////////////////////////////////
    private void startFilteredHuddleActivity(Uri uri) {

        List<String> segments = uri.getPathSegments();
        String segmentId = segments.get(segments.size() - 1);
        // mArticleTitle may still be null here; "article" labels where the huddle was opened from.
        Intent intent = HuddleFilteredListActivity.getIntent(getActivity(), segmentId, mArticleTitle, "article");
        startActivity(intent);
    }

    public void onEvent(FbConnectHelper.EventFacebookConnected event) {
        if (mDoOnFbConnectedRunnable != null) {
            mDoOnFbConnectedRunnable.run();
        }
        // Cleared whether or not it ran, so each stored action runs at most once and a connection
        // with nothing pending does nothing.
        mDoOnFbConnectedRunnable = null;
    }

    protected void getViewHandles() {

        mWebView = (WebView) mView.findViewById(R.id.item_details_webview);
        mFrameLayoutWithState = (FrameLayoutWithState) mView.findViewById(R.id.root_state);

        // ads
        mMarvelAd = (AdMarvelView) mView.findViewById(R.id.html_article_marvel_ad);
    }

    ///////////////////////////////////////////////////
    // showHtml
    ///////////////////////////////////////////////////
    private void showHtml(String htmlData) {

        // The last argument is the history URL, left null; the same call serves both the first
        // display and the base-link redisplay.
        mWebView.loadDataWithBaseURL(BASE_URL, htmlData, MIME, ENCODING, null);
    }

    ///////////////////////////////////////////////////
    // loadArticleContent
    ///////////////////////////////////////////////////

    private void loadArticleContent(String articleId, final boolean fragmentRestarted){

        // LOADING is set before the async call; the callback always moves to CONTENT or to the
        // error view.
        mFrameLayoutWithState.setViewState(FrameLayoutWithState.ViewState.LOADING);
        NewsGetItemCall.doAsyncGet(
                articleId,
                new WebApiResponseTaskListener<NewsGetItemCall.Result>() {
                    @Override
                    public void onLoadComplete(Integer taskId, NewsGetItemCall.Result result) {

                        if (result.isError()) {
                            if (getActivity() != null) {
                            }
                            showErrorView();
                        } else {
                            NewsItem newsItem = result.newsItem;
                            // Only DataNews payloads are shown; a null item or any other data type
                            // goes to the error view like a failed request.
                            if (newsItem != null && newsItem.getUncastData() instanceof NewsItem.DataNews) {
                                mFrameLayoutWithState.setViewState(FrameLayoutWithState.ViewState.CONTENT);
                                NewsItem.DataNews newsData = (NewsItem.DataNews)newsItem.getUncastData();
                                if (newsData.payload.title != null) {
                                    // Html.fromHtml strips tags and decodes entities, so "A &amp;
                                    // B" becomes "A & B".
                                    mArticleTitle = Html.fromHtml(newsData.payload.title).toString();
                                }

                                // this is the html specified in the article fetched above
                                mArticleHtml = newsData.payload.content;

                                showHtml(mArticleHtml);

                                // show the admarvel banner if necessary
                                if (result.adMarvelPid != null && result.adMarvelSid != null) {
                                    mMarvelAd.setVisibility(View.VISIBLE);
                                    Map<String, Object> targetParams = new HashMap<String, Object>();
                                    // The app build number goes along as the APP_VERSION targeting
                                    // parameter, the same one the interstitial request uses.
                                    targetParams.put("APP_VERSION", WebApiClient.getVersionBuildNum());
                                    mMarvelAd.requestNewAd(targetParams, result.adMarvelPid, result.adMarvelSid);
                                }

                                // show the admarvel interstitial if necessary
                                if (!fragmentRestarted && getActivity() != null &&
                                    AdMarvelAdUtil.getsInstance().canShowInterstitialAd(
                                        result.adMarvelIntSid,
                                        result.adMarvelIntPid,
                                        result.adMarvelIntFreq,
                                        result.adMarvelIntLimit)) {

                                    // The final local lets the request below use this instance,
                                    // while the field assignment lets onDestroy clear its
                                    // listener.
                                    final AdMarvelInterstitialAds adMarvelInterstitialAds;

                                    adMarvelInterstitialAds = mAdMarvelInterstitialAds = new AdMarvelInterstitialAds(getActivity(), 0, 7499117, 0xFF00, 0);
                                    Map<String, Object> targetParams = new HashMap<String, Object>();
                                    targetParams.put("APP_VERSION", WebApiClient.getVersionBuildNum());
                                    mAdMarvelInterstitialAds.setListener(new AdMarvelInterstitialAds.AdMarvelInterstitialAdListener() {

                                        @Override
                                        public void onRequestInterstitialAd(AdMarvelInterstitialAds adMarvelInterstitialAds) {
                                            XLog.d();
                                        }

                                        @Override
                                        public void onReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork sdkAdNetwork,
                                                                            AdMarvelInterstitialAds adMarvelInterstitialAds,
                                                                            AdMarvelAd adMarvelAd) {
                                            XLog.d();
                                            // The interstitial is displayed as soon as it arrives,
                                            // over the current host activity.
                                            adMarvelInterstitialAds.displayInterstitial(getActivity(), sdkAdNetwork, adMarvelAd.getPubId(), adMarvelAd);
                                        }

                                        @Override
                                        public void onFailedToReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork sdkAdNetwork,
                                                                                     AdMarvelInterstitialAds adMarvelInterstitialAds,
                                                                                     int i,
                                                                                     AdMarvelUtils.ErrorReason errorReason) {
                                            XLog.e(errorReason.toString());
                                        }

                                        @Override
                                        public void onInterstitialDisplayed(AdMarvelInterstitialAds adMarvelInterstitialAds) {
                                        }

                                        @Override
                                        public void onCloseInterstitialAd(AdMarvelInterstitialAds adMarvelInterstitialAds) {
                                            Log.e("admarvel","onCloseInterstitialAd");
                                            // Only one activity is finished per close, the
                                            // standard ad activity taking precedence; clearing the
                                            // reference stops a later close from finishing it
                                            // again.
                                            if(mAdMarvelActivity != null){
                                                mAdMarvelActivity.finish();
                                                mAdMarvelActivity = null;
                                            } else if (mAdMarvelVideoActivity != null) {
                                                mAdMarvelVideoActivity.finish();
                                                mAdMarvelVideoActivity = null;
                                            }
                                        }

                                        @Override
                                        public void onAdmarvelActivityLaunched(
                                                AdMarvelActivity activity,
                                                AdMarvelInterstitialAds adMarvelInterstitialAds) {
                                            XLog.d();
                                            Log.e("admarvel","onAdmarvelActivityLaunched");
                                            mAdMarvelActivity = activity;
                                        }

                                        @Override
                                        public void onClickInterstitialAd(String clickUrl,
                                                                          AdMarvelInterstitialAds adMarvelInterstitialAds) {
                                            if (clickUrl != null) {
                                                Log.e("admarvel","InterstitialClickUrl: " + clickUrl);
                                            }
                                        }

                                        @Override
                                        public void onAdMarvelVideoActivityLaunched(AdMarvelVideoActivity activity,
                                                                                    AdMarvelInterstitialAds adMarvelInterstitialAds) {

                                            XLog.d();
                                            mAdMarvelVideoActivity = activity;
                                        }
                                    });

                                    // Uses the same interstitial id pair that
                                    // canShowInterstitialAd checked above.
                                    adMarvelInterstitialAds.requestNewInterstitialAd(getActivity(), targetParams, result.adMarvelIntPid, result.adMarvelIntSid);
                                }
                            } else {
                                // Reached when the request succeeded but held no news article.
                                showErrorView();
                            }
                        }
                    }
                }
        );
    }

    private void showErrorView() {
        // Tapping the error view retries with fragmentRestarted false, so after a restore a
        // successful retry can still request an interstitial.
        mFrameLayoutWithState.findViewById(R.id.error_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadArticleContent(mArticleId, false);
            }
        });
        mFrameLayoutWithState.setViewState(FrameLayoutWithState.ViewState.ERROR);
    }
}
