/*
 * Runs a huddle chat screen: a message list, a box for posting new messages, and a subtitle strip
 * that can show a quote, plain text or a live score. Subclasses load, send, report and reply
 * through the abstract methods and call back into the protected helpers to update views once their
 * data arrives. Messages are kept newest first in mHuddleMsgs, and ChatAdapter reads them in
 * reverse so the oldest row is at the top and the newest at the bottom. Every onStart asks the
 * subclass to load data, while messages saved under ten seconds earlier are reused on recreation.
 * Loading event details sets mEventItem, which turns on the event menu and can attach a live score
 * observer that onDestroy removes.
 */
package com.galvezo.shared.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvezo.legacy.library.activities.NewsItemHtmlFragmentActivity;
import com.galvezo.legacy.library.application.ApplicationBase;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.fragments.MainFeedFragment;
import com.galvezo.legacy.library.model.EventItem;
import com.galvezo.legacy.library.util.FontUtil;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.model.LiveHuddleRouter;
import com.galvezo.shared.model.LiveScoresRouter;
import com.galvezo.shared.model.Model;
import com.galvezo.shared.remote.controllers.LiveHuddleUpdaterAndNotifier;
import com.galvezo.shared.remote.picasso.PicassoFix;
import com.galvezo.shared.remote.webapi.galvezo.requests.EventDetailsCall;
import com.galvezo.shared.remote.webapi.galvezo.response.EventDetailsResponseEventItem;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.HuddleMsg;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.HuddleSummary;
import com.galvezo.shared.ui.view.widgets.FrameLayoutWithState;
import com.galvezo.shared.util.DateUtils;
import com.galvezo.shared.util.XLog;
import com.galvezo.shared.util.image.HuddleChatIconHelper;
import com.galvezo.shared.util.image.ImageHelper;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Subclasses decide the huddle's origin (event, article or video) and do all network work; this
 * class owns the views, the message list and the score observer.
 */
public abstract class HuddleChatActivity extends ActivityBase implements View.OnClickListener {
    /**
     * Request code passed to startActivityForResult when a row's reply button opens the subclass's
     * reply screen.
     */
    public static final int REQUEST_CODE_REPLY_TO_MSG = 1000;
    public static final String SAVED_STATE_HUDDLE_MSGS = "SAVED_STATE_HUDDLE_MSGS";
    public static final String SAVED_STATE_TIME_MS = "SAVED_STATE_TIME_MS";
    protected static final String INTENT_KEY_HUDDLE_ID = "INTENT_KEY_HUDDLE_ID";
    protected static final String INTENT_KEY_FROM_NOTIFICATION = "INTENT_KEY_FROM_NOTIFICATION";

    // if the saved state is older than this then, dont use it - load the latest msgs
    public static final long INVALIDATE_DATA_OLDER_THAN_MS = 10 * 1000;

    /**
     * One Picasso instance shared by all instances of the class, created when the class loads; its
     * listener only logs failed loads.
     */
    private static Picasso sPicasso = PicassoFix.getSafeBuilder().listener(new PicassoListener()).build();

    private ChatAdapter mChatAdapter = new ChatAdapter();
    private String mHuddleId;
    private ListView mList;

    private View mListRoot;
    private EditText mNewMessage;
    private Button mSendBut;

    private View mSendMsgRoot;
    private View mSubTitleRoot;

    private TextView mSubTitleTextView;
    private String mSubTitleTxt;
    private View mSubTitleScoreRoot;
    private TextView mSubTitleTeamLeft;
    private TextView mSubTitleTeamRight;
    private TextView mSubTitleScoreLeft;
    private TextView mSubTitleScoreRight;

    private View mSubTitleQuoteRoot;
    private TextView mSubTitleQuote;
    private FrameLayoutWithState mStatefulView;
    /**
     * Held newest first: index 0 is the latest message, because addNewHuddleMsgToHead inserts
     * there and the adapter reverses the order for display.
     */
    private ArrayList<HuddleMsg> mHuddleMsgs = new ArrayList<HuddleMsg>();
    /**
     * Stays null until beginLegacyLoadEventData succeeds; the event menu and the score observer
     * removal in onDestroy both depend on it being set.
     */
    private EventDetailsResponseEventItem mEventItem;
    /**
     * Set in onDestroy so the asynchronous event-details callback can skip touching views of a
     * destroyed screen.
     */
    private boolean mHasOnDestroyBeenCalled;
    private boolean mStartedFromNotification;
    /**
     * Non-null only after showScoresInSubtitleAndObserve has run; it is the observer that
     * onDestroy detaches from the live score.
     */
    private Observer mScoreObserver;
    private View mHostedHuddleTapOnPostMsg;

    public abstract String getHuddleOriginId();

    public abstract boolean hasInitialHuddleData();

    public abstract boolean isEventHuddle();

    public abstract boolean isVideoHuddle();

    public abstract boolean isArticleHuddle();

    public abstract Intent getHuddleReplyActivityIntent(HuddleMsg message);

    public abstract boolean showTapOnMsgNote();

    public abstract boolean shouldShowResponseButtonsOnMsg();

    protected abstract void loadDataIntoViews(boolean isFromRetryClick);

    public abstract String getSubtitleQuoteStr();

    protected abstract void beginLegacyStyleSendMessage(String msg);

    protected abstract void reportMsg(String msgId);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupActionBar();

        if (savedInstanceState != null) {
            // Both keys are written together by onSaveInstanceState, so checking both guards
            // against a bundle that holds only one.
            if (savedInstanceState.containsKey(SAVED_STATE_HUDDLE_MSGS) && savedInstanceState.containsKey(SAVED_STATE_TIME_MS)) {
                long msWhenSaved = savedInstanceState.getLong(SAVED_STATE_TIME_MS);
                long msSince = System.currentTimeMillis() - msWhenSaved;
                // Example: saved 4000 ms ago is under the 10000 ms limit, so the list is reused;
                // saved 12000 ms ago is discarded, the list stays empty and loadDataIntoViews
                // fetches fresh messages.
                if (msSince < INVALIDATE_DATA_OLDER_THAN_MS) {
                    mHuddleMsgs = (ArrayList<HuddleMsg>) savedInstanceState.getSerializable(SAVED_STATE_HUDDLE_MSGS);
                }
            }
        }

        // Precondition: the starting intent must carry extras, since getExtras() is dereferenced
        // directly; a missing huddle id key gives null here.
        mHuddleId = getIntent().getExtras().getString(INTENT_KEY_HUDDLE_ID);
        mStartedFromNotification = getIntent().getExtras().getBoolean(INTENT_KEY_FROM_NOTIFICATION);

        // clear any pending huddle notifications
        LiveHuddleUpdaterAndNotifier.cancelAllHuddleNotifications();

        // Posted instead of called directly, so it runs on the main looper after onCreate has
        // returned and the window is set up.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                setSupportProgressBarIndeterminateVisibility(Boolean.FALSE);
            }
        });

        setContentView(R.layout.activity_huddle_chat);

        mListRoot = findViewById(R.id.huddle_chat_list_root);
        mList = (ListView) findViewById(R.id.huddles_chat_list);

        mStatefulView = (FrameLayoutWithState) findViewById(R.id.root_state);
        mSendMsgRoot = findViewById(R.id.huddle_chat_send_msg_root);

        mNewMessage = (EditText) findViewById(R.id.huddles_chat_edit_text);
        mSendBut = (Button) findViewById(R.id.huddles_chat_send);

        mSubTitleRoot = findViewById(R.id.sub_title_root);
        mSubTitleTextView = (TextView) findViewById(R.id.sub_title_text);

        mSubTitleScoreRoot = findViewById(R.id.sub_title_score_root);
        mSubTitleTeamLeft = (TextView) findViewById(R.id.sub_title_team_left);
        mSubTitleTeamRight = (TextView) findViewById(R.id.sub_title_team_right);
        mSubTitleScoreLeft = (TextView) findViewById(R.id.sub_title_score_left);
        mSubTitleScoreRight = (TextView) findViewById(R.id.sub_title_score_right);

        mSubTitleQuoteRoot = findViewById(R.id.sub_title_quote_root);
        mSubTitleQuote = (TextView) findViewById(R.id.huddle_chat_quote_text);
        mHostedHuddleTapOnPostMsg = findViewById(R.id.huddle_hosted_chat_tap_on_post_msg);

        mNewMessage.setOnEditorActionListener(new DoneOnEditorActionListener());
        mNewMessage.setOnTouchListener(new NewMsgTouchListener());

        // The screen starts in the loading state; a subclass moves it to content or error through
        // doUiChangesForInitialDataLoadSuccess or doUiChangesForInitialDataLoadError.
        mStatefulView.setViewState(FrameLayoutWithState.ViewState.LOADING);
        mStatefulView.setOnClickForError(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The error view's retry tap reloads with true so the subclass can tell a retry
                // from the automatic load in onStart.
                loadDataIntoViews(true);
            }
        });
        // The adapter reads mHuddleMsgs directly, so after a restore it already holds the saved
        // messages before any load.
        mList.setAdapter(mChatAdapter);

        showQuoteSubTitle();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including returns from the reply or detail screens, so the subclass
        // reloads each time the screen becomes visible.
        loadDataIntoViews(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mHasOnDestroyBeenCalled = true;

        // Only an event with loaded details can have registered a score observer, so other screens
        // skip the lookup.
        if (mEventItem != null) {
            LiveScoresRouter.Score score = Model.getInstance().getLiveScoresRouter().getScore(mEventItem.id);
            score.deleteObserver(mScoreObserver);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The timestamp is saved alongside the list so onCreate can reject stale messages after
        // the ten second limit.
        if (mHuddleMsgs != null) {
            outState.putSerializable(SAVED_STATE_HUDDLE_MSGS, mHuddleMsgs);
            outState.putLong(SAVED_STATE_TIME_MS, System.currentTimeMillis());
        }
    }

    @Override
    public void onClick(View v) {
        // The send button is matched by id, so this activity has to be set as its click listener,
        // since onCreate does not register it.
        if (v.getId() == R.id.huddles_chat_send) {
            sendMsg();
        }
    }

    private void sendMsg() {
        final String msg = mNewMessage.getText().toString();
        // Empty input is ignored, so the subclass is never asked to send an empty string.
        if ((msg == null) || (msg.length() < 1)) {
            return;
        }
        // The text is captured now, and the subclass send starts 500 ms later on the edit text's
        // handler.
        mNewMessage.postDelayed(new Runnable() {
            @Override
            public void run() {
                beginLegacyStyleSendMessage(msg);
            }
        }, 500);
    }

    private void setupActionBar() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                setSupportProgressBarIndeterminateVisibility(Boolean.FALSE);
            }
        });
        // Up navigation is handled in onOptionsItemSelected under android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * Subclasses call this once their initial data arrives; invalidating the menu makes
     * onCreateOptionsMenu run again now that hasInitialHuddleData can be true.
     */
    protected void doPostDataLoadUiSetup(String actionBarTitle, String subTitle) {
        mSubTitleTxt = subTitle;
        supportInvalidateOptionsMenu();
        setTitle(actionBarTitle);
    }

    /**
     * Stores the text first because showNonScoreSubTitleText reads mSubTitleTxt and also hides the
     * score view.
     */
    protected void setNewSubtitleTxt(String newSubtitle) {
        mSubTitleTxt = newSubtitle;
        showNonScoreSubTitleText();
    }

    /**
     * Fetches event details asynchronously, then chooses between the live score subtitle and the
     * plain text one.
     */
    protected void beginLegacyLoadEventData(String eventItemId, final boolean appendTeamNamesToSubtitle) {
        WebApiResponseTaskListener<EventDetailsResponseEventItem> listener =
                new WebApiResponseTaskListener<EventDetailsResponseEventItem>() {

                    @Override
                    public void onLoadComplete(Integer taskId, EventDetailsResponseEventItem result) {
                        // A failed fetch still shows whatever subtitle text the subclass has
                        // already set.
                        if (result == null) {
                            showNonScoreSubTitleText();
                            return;
                        }
                        // Checked after the null case, so a late result for a finishing or
                        // destroyed screen neither stores the event nor registers an observer.
                        if (isFinishing() || mHasOnDestroyBeenCalled) {
                            return;
                        }
                        mEventItem = result;
                        // The event menu needs mEventItem, so the menu is rebuilt once it is set.
                        supportInvalidateOptionsMenu();

                        // The score view is used only when the event has a score type and two
                        // attractions to name its sides. Otherwise the plain text subtitle is shown.
                        if ((mEventItem.matchDetail != null)
                                && (mEventItem.matchDetail.scores != null)
                                && (mEventItem.matchDetail.scores.type != null)
                                && (mEventItem.attractions != null && mEventItem.attractions.length > 1)
                                ) {
                            showScoresInSubtitleAndObserve(mEventItem);
                        }
                        else {
                            if (appendTeamNamesToSubtitle && mEventItem.attractions != null && mEventItem.attractions.length > 1) {
                                // Index 0 is the left or home team and index 1 the right or away
                                // team; with fewer the subtitle stays as it was.
                                mSubTitleTxt = mEventItem.attractions[0].getName() + " - " +
                                        mEventItem.attractions[1].getName();
                            }

                            showNonScoreSubTitleText();
                        }
                    }
                };
        EventDetailsCall.doAsyncGet(this, eventItemId, listener);
    }

    /**
     * Shows team names and the event's own scores at once, then keeps the score views current
     * through an observer on the shared live score for this event id.
     */
    private void showScoresInSubtitleAndObserve(EventItem eventItem) {
        mSubTitleTextView.setVisibility(View.GONE);
        mSubTitleScoreRoot.setVisibility(View.VISIBLE);

        mSubTitleTeamLeft.setText(eventItem.attractions[0].getName());
        mSubTitleTeamRight.setText(eventItem.attractions[1].getName());

        final LiveScoresRouter.Score scores = Model.getInstance().getLiveScoresRouter().getScore(eventItem.id);
        // These initial values come from the event details; later values come from the live score
        // object via the observer.
        mSubTitleScoreLeft.setText(eventItem.matchDetail.scores.getHomeScore());
        mSubTitleScoreRight.setText(eventItem.matchDetail.scores.getAwayScore());

        // The type is read from mEventItem rather than the parameter; the only caller passes
        // mEventItem, so both are the same object here.
        if (!mEventItem.matchDetail.scores.type.equals("football")) {
            // Any non-football type drops the score box background and shadow and shows the score
            // as bright orange text.
            mSubTitleScoreLeft.setBackgroundColor(getResources().getColor(R.color.trans));
            mSubTitleScoreRight.setBackgroundColor(getResources().getColor(R.color.trans));
            mSubTitleScoreLeft.setTextColor(getResources().getColor(R.color.orange_bright));
            mSubTitleScoreRight.setTextColor(getResources().getColor(R.color.orange_bright));
            mSubTitleScoreLeft.setShadowLayer(0f, 0f, 0f, 0);
            mSubTitleScoreRight.setShadowLayer(0f, 0f, 0f, 0);
        }

        // Each live score change rewrites both score views; the observer is kept in a field so
        // onDestroy can detach it.
        mScoreObserver = new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                mSubTitleScoreLeft.setText(scores.getHome());
                mSubTitleScoreRight.setText(scores.getAway());
            }
        };
        scores.addObserver(mScoreObserver);

        // Starts the live score router's updates so the observer actually receives changes.
        Model.getInstance().getLiveScoresRouter().startUpdatingOnStart();
    }

    private void showNonScoreSubTitleText() {
        mSubTitleScoreRoot.setVisibility(View.GONE);
        mSubTitleTextView.setVisibility(View.VISIBLE);
        mSubTitleTextView.setText(mSubTitleTxt);
    }

    protected void showSubTitleRoot() {
        mSubTitleRoot.setVisibility(View.VISIBLE);
    }

    /**
     * A null quote leaves the quote area hidden; only a non-null string makes it visible.
     */
    private void showQuoteSubTitle() {
        String s = getSubtitleQuoteStr();
        if (s != null) {
            mSubTitleQuote.setText(s);
            mSubTitleQuoteRoot.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inserting at index 0 makes this the newest message, which the reversed adapter shows as the
     * bottom row; the 1 ms scroll then brings it into view.
     */
    protected void addNewHuddleMsgToHead(HuddleMsg huddleMsg) {
        mHuddleMsgs.add(0, huddleMsg);
        mChatAdapter.notifyDataSetChanged();
        scrollToEndOfList(1);
    }

    /**
     * Removes only the first message whose id matches and logs when none does; the adapter is
     * refreshed only on a match.
     */
    protected void removeHuddleMsg(String msgId) {
        for (int i = 0; i < mHuddleMsgs.size(); i++) {
            if (mHuddleMsgs.get(i).getMsgId().equals(msgId)) {
                HuddleMsg removed = mHuddleMsgs.remove(i);
                mChatAdapter.notifyDataSetChanged();
                XLog.d("message removed:" + removed.getText());
                return;
            }
        }
        XLog.d("failed to find msg with id:" + msgId);
    }

    /**
     * Locks input while a send is in progress so the same text cannot be sent twice.
     */
    protected void doUiChangesSendingMsg() {
        setSupportProgressBarIndeterminateVisibility(Boolean.TRUE);
        mSendBut.setEnabled(false);
        mNewMessage.setFocusable(false);
        mNewMessage.setEnabled(false);
    }

    protected void doUiChangesSendingMsgFinished(boolean isSuccess) {
        setSupportProgressBarIndeterminateVisibility(Boolean.FALSE);
        mSendBut.setEnabled(true);
        mNewMessage.setFocusable(true);
        mNewMessage.setFocusableInTouchMode(true);
        mNewMessage.requestFocus();
        mNewMessage.setEnabled(true);
        // The text is cleared only on success, so after a failed send the message stays in the box
        // to try again.
        if (isSuccess) {
            mNewMessage.setText("");
        }
    }

    /**
     * Posted through the edit text's handler so the selection is applied after the adapter change
     * has been laid out; count minus one is the newest message.
     */
    protected void scrollToEndOfList(int delay) {
        mNewMessage.postDelayed(new Runnable() {
            @Override
            public void run() {
                mList.setSelection(mChatAdapter.getCount() - 1);
            }
        }, delay);
    }

    protected void doUiChangesForInitialDataLoadError() {
        mStatefulView.setViewState(FrameLayoutWithState.ViewState.ERROR);
        mSendMsgRoot.setVisibility(View.GONE);
        mListRoot.setVisibility(View.GONE);

        // The application context is used so the toast does not depend on this activity still
        // being alive.
        Toast.makeText(ApplicationBase.getAppContext(), R.string.no_network_dialog_msg, Toast.LENGTH_SHORT).show();
    }

    protected void doUiChangesForInitialDataLoadSuccess() {
        // animate in msgs and adjust state
        mStatefulView.setViewState(FrameLayoutWithState.ViewState.CONTENT);
        mSendMsgRoot.setVisibility(View.VISIBLE);
        mListRoot.setVisibility(View.VISIBLE);

        // chat list view actions post loading the msgs
        mChatAdapter.notifyDataSetInvalidated();
        mList.startLayoutAnimation();
        // The longer 1000 ms delay gives the layout animation time to run before jumping to the
        // newest message.
        scrollToEndOfList(1000);

        showHostedHuddleTapOnMsgView();
    }

    private void showHostedHuddleTapOnMsgView() {
        if (showTapOnMsgNote()) {
            mHostedHuddleTapOnPostMsg.setVisibility(View.VISIBLE);
            // The note stays fully visible for 3000 ms and then fades out over 300 ms; fill-after
            // keeps it invisible even though its visibility remains VISIBLE.
            AlphaAnimation fade = new AlphaAnimation(1.0f, 0.0f);
            fade.setStartOffset(3000);
            fade.setDuration(300);
            fade.setFillEnabled(true);
            fade.setFillAfter(true);
            mHostedHuddleTapOnPostMsg.startAnimation(fade);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Without initial data no menu is inflated; the event check comes first and also needs
        // mEventItem, so an event huddle shows no menu until its details load.
        if (hasInitialHuddleData()) {
            if (isEventHuddle() && mEventItem != null) {
                inflater.inflate(R.menu.huddle_chat_view_event, menu);
            } else if (isArticleHuddle()) {
                inflater.inflate(R.menu.huddle_chat_view_article, menu);
            } else if (isVideoHuddle()) {
                inflater.inflate(R.menu.huddle_chat_view_video, menu);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        final int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // When opened from a notification there may be nothing to go back to, so a main feed
            // intent with CLEAR_TOP is started before this screen finishes.
            if (mStartedFromNotification) {
                Intent intent = new Intent(this, MainFeedFragment.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            finish();
        } else if (itemId == R.id.huddle_chat_view_event) {
            // Each "view origin" item opens its source screen using the same origin id from
            // getHuddleOriginId, with CLEAR_TOP to reuse an existing instance below.
            final Intent intent = EventDetailActivity.getStartIntentWithExtras(this, getHuddleOriginId(), true);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (itemId == R.id.huddle_chat_view_article) {
            final Intent intent = new Intent(this, NewsItemHtmlFragmentActivity.class);
            intent.putExtra("ArticleId", getHuddleOriginId());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (itemId == R.id.huddle_chat_view_video) {
            final Intent intent = new Intent(this, VideoDetailActivity.class);

            intent.putExtra(VideoDetailActivity.EXTRA_ITEM_DETAIL_VIDEO_ID, getHuddleOriginId());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    public boolean isHasOnDestroyBeenCalled() {
        return mHasOnDestroyBeenCalled;
    }

    /**
     * Returns the live list itself, not a copy, so callers that change it must notify the adapter.
     */
    public List<HuddleMsg> getHuddleMsgs() {
        return mHuddleMsgs;
    }

    public String getHuddleId() {
        return mHuddleId;
    }

    /**
     * Displays mHuddleMsgs in reverse and lets the user expand one message at a time to show reply
     * and report buttons.
     */
    public class ChatAdapter extends BaseAdapter {
        /**
         * Id of the one expanded message; the empty string means no row is expanded.
         */
        private String mShowButtonsForId = "";

        @Override
        public int getCount() {
            return mHuddleMsgs.size();
        }

        @Override
        public HuddleMsg getItem(int position) {
            // Reverses the stored order: with three messages stored newest first, position 0 reads
            // index 2 (the oldest) and position 2 reads index 0 (the newest).
            return mHuddleMsgs.get(mHuddleMsgs.size() - 1 - position);
        }

        @Override
        public long getItemId(int position) {
            return -1;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final HuddleMsg huddleMsg = getItem(position);
            View rowView;
            // The current user's messages use the right-aligned layout and everyone else's the
            // left-aligned one.
            if (huddleMsg.getHuddleUser().isCurrentUser()) {
                rowView = getLayoutInflater().inflate(R.layout.list_item_chat_right, parent, false);
            } else {
                rowView = getLayoutInflater().inflate(R.layout.list_item_chat_left, parent, false);
            }
            FontUtil.overrideFonts(rowView);

            TextView text = (TextView) rowView.findViewById(R.id.chat_text);
            TextView quote = (TextView) rowView.findViewById(R.id.quote_text);
            TextView name = (TextView) rowView.findViewById(R.id.list_item_chat_name);
            TextView date = (TextView) rowView.findViewById(R.id.list_item_chat_date);
            ImageView img = (ImageView) rowView.findViewById(R.id.list_item_chat_icon);
            View buttonView = rowView.findViewById(R.id.chat_buttons);

            if (huddleMsg.getQuoteTxt() != null) {
                quote.setText("\"" + huddleMsg.getQuoteTxt() + "\"");
            } else {
                quote.setVisibility(View.GONE);
            }

            String msg = huddleMsg.getText();
            // Only the top row, which is the oldest message, gets the quoted part of its text in
            // bold.
            if (position == 0) {
                text.setText(makeTitleBold(msg));
            } else {
                text.setText(msg);
            }

            name.setText(HuddleSummary.getFirstName(huddleMsg.getHuddleUser().getName()));
            date.setText(getFormattedDate(huddleMsg.getDateTime()));

            // A message's own image URL takes priority, then the author's Facebook picture; with
            // neither, the icon is left as the layout has it.
            if (huddleMsg.getImageUrl() != null) {
                sPicasso
                        .load(huddleMsg.getImageUrl())
                        .transform(new ImageHelper.RoundedCornersTransformation())
                        .into(img);
            } else if (huddleMsg.getHuddleUser() != null && huddleMsg.getHuddleUser().getFacebookId() != null) {
                String url = HuddleChatIconHelper.getFbImgUrl(huddleMsg.getHuddleUser().getFacebookId());
                sPicasso
                        .load(url)
                        .transform(new ImageHelper.RoundedCornersTransformation())
                        .into(img);
            } else {
                XLog.w("unknown type - not loading any image");
            }

            // Subclasses that return false leave the rows without the tap-to-expand behaviour.
            if (shouldShowResponseButtonsOnMsg()) {
                showResponseButtonsOnMsg(position, rowView, huddleMsg, buttonView);
            }
            return rowView;
        }

        /**
         * Sets the row's current expanded or collapsed look, then adds a tap that toggles which
         * message is expanded.
         */
        private void showResponseButtonsOnMsg(final int position, final View rowView, final HuddleMsg huddleMsg, final View buttonView) {
            setButtonVisAndListeners(rowView, buttonView, huddleMsg);

            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the expanded row collapses it; tapping another row moves the
                    // expansion there, so at most one row is ever expanded.
                    if (mShowButtonsForId.equals(huddleMsg.getMsgId())) {
                        mShowButtonsForId = "";
                    } else {
                        mShowButtonsForId = huddleMsg.getMsgId();

                        // if this is the last item in the list scroll to end of list
                        if (position == getCount() - 1) {
                            HuddleChatActivity.this.scrollToEndOfList(0);
                        }
                    }
                    // Redrawing every row is what hides the previous row's buttons and shows the
                    // new ones.
                    mChatAdapter.notifyDataSetChanged();
                }
            });
        }

        private void setButtonVisAndListeners(View rowView, View buttonView, final HuddleMsg huddleMsg) {
            if (huddleMsg.getMsgId().equals(mShowButtonsForId)) {
                buttonView.setVisibility(View.VISIBLE);
                rowView.setBackgroundResource(R.drawable.bg_chat_row_highlight);

                buttonView.findViewById(R.id.chat_reply).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row is collapsed before leaving, so the buttons are not still
                        // showing on return.
                        mShowButtonsForId = "";
                        mChatAdapter.notifyDataSetChanged();

                        final Intent intent = getHuddleReplyActivityIntent(huddleMsg);
                        startActivityForResult(intent, REQUEST_CODE_REPLY_TO_MSG);
                    }
                });

                buttonView.findViewById(R.id.chat_report).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reporting goes through a confirmation dialog; "No" has no listener, so
                        // it only dismisses and the row stays expanded.
                        new AlertDialog.Builder(HuddleChatActivity.this)
                                .setTitle("Confirm Report")
                                .setMessage("Is this message inappropriate or abusive?")
                                .setPositiveButton("Yes, report it", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        mShowButtonsForId = "";
                                        mChatAdapter.notifyDataSetChanged();

                                        reportMsg(huddleMsg.getMsgId());
                                    }
                                })
                                .setNegativeButton("No", null)
                                .show();
                    }
                });

            } else {
                buttonView.setVisibility(View.GONE);
                // Collapsed rows get a fully transparent background so the highlight does not stay
                // on them.
                rowView.setBackgroundColor(Color.argb(0, 0, 0, 0));
            }
        }

        private String processUnicode(String title) {
            return title;
        }

        /**
         * Bolds from the first double quote up to, but not including, the last. Example: in Re "Go
         * team" now the quotes are at 3 and 11, so indices 3 to 10 ("Go team with its opening
         * quote) turn bold.
         */
        private Spannable makeTitleBold(String msg) {
            int indexOfFirstQuote = msg.indexOf("\"");
            int indexOfSecondQuote = msg.lastIndexOf("\"");

            SpannableString spanText = new SpannableString(msg);
            // Both indexes must be above zero, so text that starts with a quote, or has none,
            // stays plain.
            if ((indexOfFirstQuote > 0) && (indexOfSecondQuote > 0)) {
                spanText.setSpan(
                        new StyleSpan(Typeface.BOLD), indexOfFirstQuote,
                        indexOfSecondQuote, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return spanText;
        }

        /**
         * Parses the ISO 8601 date string and shows only the time for today's messages and day
         * plus time for older ones; a parse failure shows "?".
         */
        private String getFormattedDate(String dateStr) {
            String ret = null;
            try {

                Calendar cal = DateUtils.ISO8601.toCalendar(dateStr);
                if (DateUtils.isToday(cal)) {
                    ret = DateUtils.TIME_FORMATTER.format(cal.getTime());
                } else {
                    ret = DateUtils.DAY_TIME_FORMATTER.format(cal.getTime());
                }
            } catch (ParseException e1) {
                e1.printStackTrace();
                ret = "?";
            }

            return ret;
        }
    }

    private class DoneOnEditorActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean returnBool = false;
            // Only the IME Done action hides the keyboard and sends; returning true consumes it,
            // while other actions return false and go on to the default handling.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                InputMethodManager imm = (InputMethodManager) v.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                sendMsg();
                returnBool = true;
            }
            return returnBool;
        }
    }

    private class NewMsgTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Touching the input box usually brings up the keyboard, so the list scrolls to the
            // newest message after 500 ms; returning false lets the edit text still handle the
            // touch.
            scrollToEndOfList(500);
            return false;
        }
    }

    /**
     * Forwards each live message to addNewHuddleMsgToHead, so pushed messages join the list newest
     * first and the list scrolls to show them.
     */
    public class LiveHuddleHuddleMsgObserver implements LiveHuddleRouter.NewHuddleMsgCallback {

        @Override
        public void newMsgReceived(HuddleMsg huddleMsg) {
            addNewHuddleMsgToHead(huddleMsg);
        }
    }

    public static class PicassoListener implements Picasso.Listener {

        @Override
        public void onImageLoadFailed(Picasso picasso, Uri uri, Exception e) {
            // Failures are only logged; the image view keeps whatever it showed before the load.
            XLog.w("Image load failed: " + uri + " : " + e.getMessage());
        }
    }
}
