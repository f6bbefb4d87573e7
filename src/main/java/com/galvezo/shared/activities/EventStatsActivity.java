/*
 * Shows a stats web page and a subtitle bar for the event whose id arrives in the intent. onCreate
 * binds the views and enables JavaScript in the WebView, then starts an asynchronous event-details
 * request. When the result arrives, the page is loaded and the subtitle is filled one of two ways:
 * team names with live scores that keep updating from the shared live-score router, or a single
 * line of text. mEventItem is set only by that result callback; the score view and onDestroy both
 * read it, and onDestroy uses it to detach the score observer.
 */
package com.galvezo.shared.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.model.EventItem;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.model.LiveScoresRouter;
import com.galvezo.shared.model.Model;
import com.galvezo.shared.remote.webapi.galvezo.requests.EventDetailsCall;
import com.galvezo.shared.remote.webapi.galvezo.response.EventDetailsResponseEventItem;

import java.util.Observable;
import java.util.Observer;

public class EventStatsActivity extends ActivityBase {

    private WebView mWebView;
    private EventDetailsResponseEventItem mEventItem;
    /**
     * When the event has no match URL of its own, its id is appended directly after this prefix.
     */
    private static final String STATS_URL = "https://www.statsportal.example/webview?id=";

    private View mSubTitleRoot;

    private TextView mSubTitleTextView;
    /**
     * Text for the plain subtitle; a failed load shows the subtitle without ever setting this, so
     * it is still null then.
     */
    private String mSubTitleTxt;

    private View mSubTitleScoreRoot;
    private TextView mSubTitleTeamLeft;
    private TextView mSubTitleTeamRight;
    private TextView mSubTitleScoreLeft;
    private TextView mSubTitleScoreRight;

    private View mSubTitleQuoteRoot;
    private TextView mSubTitleQuote;
    /**
     * Kept so that onDestroy can remove this exact instance from the event's Score object.
     */
    private Observer mScoreObserver;

    /**
     * Intent extra key for the event id string that onCreate passes to the details request.
     */
    public static final String INTENT_KEY_EVENT_ID = "INTENT_KEY_EVENT_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupActionBar();

        //build the data from incoming bundle
        String eventItemId = getIntent().getStringExtra(INTENT_KEY_EVENT_ID);

        setContentView(R.layout.activity_event_stats);

        mSubTitleRoot = findViewById(R.id.sub_title_root);

        mSubTitleTextView = (TextView) findViewById(R.id.sub_title_text);

        mSubTitleScoreRoot = findViewById(R.id.sub_title_score_root);
        mSubTitleTeamLeft = (TextView) findViewById(R.id.sub_title_team_left);
        mSubTitleTeamRight = (TextView) findViewById(R.id.sub_title_team_right);
        mSubTitleScoreLeft = (TextView) findViewById(R.id.sub_title_score_left);
        mSubTitleScoreRight = (TextView) findViewById(R.id.sub_title_score_right);

        mWebView = (WebView) findViewById(R.id.event_stats_web_view);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing links
        // to another app.
        mWebView.setWebViewClient(new WebViewClient());
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // The value is always true here, so two team names are preferred over the event title when
        // the score view is not used.
        beginLegacyStyleLoadEventData(eventItemId, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mEventItem is set only after a non-null result arrives while the activity is not
        // finishing, so until then there is no observer registration to undo.
        if (mEventItem != null) {
            Model.getInstance().getLiveScoresRouter().getScore(mEventItem.id).deleteObserver(mScoreObserver);
        }
    }

    private void setupActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setTitle("Stats");
    }

    /**
     * Issues the request and returns at once; all view updates happen later in onLoadComplete.
     */
    protected void beginLegacyStyleLoadEventData(final String eventItemId, final boolean showTeamsInSubtitle) {
        WebApiResponseTaskListener<EventDetailsResponseEventItem> listener =
                new WebApiResponseTaskListener<EventDetailsResponseEventItem>() {
                    @Override
                    public void onLoadComplete(Integer taskId, EventDetailsResponseEventItem result) {
                        // A null result means the load failed; the text subtitle is shown with
                        // mSubTitleTxt, which nothing has set on this path.
                        if (result == null) {
                            //XXX error
                            showNonScoreSubTitleText();
                        } else if (!isFinishing()) {
                            // Results that arrive while the activity is finishing are dropped, so
                            // no page is loaded and no observer is registered.
                            mEventItem = result;
                            // The event's own match URL, when present, replaces the generic stats
                            // page.
                            if (mEventItem.superRugbyMatchURL == null) {
                                mWebView.loadUrl(STATS_URL + mEventItem.id);
                            } else {
                                mWebView.loadUrl(mEventItem.superRugbyMatchURL);
                            }
                            // The score view is used only when the score type is present, because
                            // the colour styling below compares it, and there are two attractions
                            // to name its sides.
                            if (mEventItem.matchDetail != null && mEventItem.matchDetail.scores != null && mEventItem.matchDetail.scores.type != null
                                    && mEventItem.attractions != null && mEventItem.attractions.length > 1) {
                                showScoresInSubtitleAndObserve(mEventItem);
                            } else {
                                if (showTeamsInSubtitle) {
                                    //XXX fix me for multiple attractions
                                    if (mEventItem.attractions != null && mEventItem.attractions.length > 1) {
                                        // For example, attractions named "Reds" and "Blues" give
                                        // the subtitle "Reds - Blues"; any attractions after the
                                        // second are not shown.
                                        mSubTitleTxt = mEventItem.attractions[0].getName() + " - " + mEventItem.attractions[1].getName();
                                    } else {
                                        //XXX ui error here too?
                                        mSubTitleTxt = mEventItem.title;
                                    }
                                } else {
                                    mSubTitleTxt = mEventItem.title;
                                }
                                showNonScoreSubTitleText();
                            }
                        }
                    }
                };

        EventDetailsCall.doAsyncGet(this, eventItemId, listener);
    }

    private void showScoresInSubtitleAndObserve(EventItem event) {
        mSubTitleTextView.setVisibility(TextView.GONE);
        mSubTitleScoreRoot.setVisibility(View.VISIBLE);
        mSubTitleTeamLeft.setText(event.attractions[0].getName());
        mSubTitleTeamRight.setText(event.attractions[1].getName());

        // Looked up by event id from the shared router; onDestroy looks it up the same way to
        // detach the observer.
        final LiveScoresRouter.Score scores = Model.getInstance().getLiveScoresRouter().getScore(event.id);

        // The first values come from the event details; later values come from the Score object
        // through the observer.
        mSubTitleScoreLeft.setText(event.matchDetail.scores.getHomeScore());
        mSubTitleScoreRight.setText(event.matchDetail.scores.getAwayScore());

        // type is non-null here because the caller checked it; any type other than "football" gets
        // a transparent background, orange text and no shadow, while "football" keeps the layout's
        // styling.
        if (!mEventItem.matchDetail.scores.type.equals("football")) {
            mSubTitleScoreLeft.setBackgroundColor(getResources().getColor(R.color.trans));
            mSubTitleScoreRight.setBackgroundColor(getResources().getColor(R.color.trans));
            mSubTitleScoreLeft.setTextColor(getResources().getColor(R.color.orange_bright));
            mSubTitleScoreRight.setTextColor(getResources().getColor(R.color.orange_bright));
            mSubTitleScoreLeft.setShadowLayer(0, 0, 0, 0);
            mSubTitleScoreRight.setShadowLayer(0, 0, 0, 0);
        }


        // Reads from the captured Score rather than from mEventItem, so each notification shows
        // the router's latest home and away values.
        mScoreObserver = new Observer() {
            @Override
            public void update(Observable observable, Object o) {
                mSubTitleScoreLeft.setText(scores.getHome());
                mSubTitleScoreRight.setText(scores.getAway());
            }
        };
        scores.addObserver(mScoreObserver);
        // Called after the observer is attached so that it receives the updates the router starts.
        Model.getInstance().getLiveScoresRouter().startUpdatingOnStart();
    }

    /**
     * Hides the score row and shows the text subtitle in its place.
     */
    private void showNonScoreSubTitleText() {
        mSubTitleScoreRoot.setVisibility(View.GONE);
        mSubTitleTextView.setVisibility(TextView.VISIBLE);
        mSubTitleTextView.setText(mSubTitleTxt);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rv = false;
        // The action bar's Up button closes this screen; any other item is passed to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            rv = true;
        } else {
            rv = super.onOptionsItemSelected(item);
        }
        return rv;
    }
}
