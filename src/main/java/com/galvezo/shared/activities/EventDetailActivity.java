package com.galvezo.shared.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.galvezo.legacy.library.application.ApplicationBase;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.model.EventItem;
import com.galvezo.legacy.library.util.FontUtil;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.model.LiveCheckInInfoRouter;
import com.galvezo.shared.model.Model;
import com.galvezo.shared.remote.controllers.UnifiedEventUpdatesController;
import com.galvezo.shared.remote.facebook.FbConnectHelper;
import com.galvezo.shared.remote.webapi.galvezo.requests.EventDetailsCall;
import com.galvezo.shared.remote.webapi.galvezo.requests.HostedHuddleListCall;
import com.galvezo.shared.remote.webapi.galvezo.response.EventDetailsResponseEventItem;
import com.galvezo.shared.remote.webapi.galvezo.response.EventUpdatesResponse;
import com.galvezo.shared.remote.webapi.galvezo.response.HostedHuddleSummary;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.CheckInHistory;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.InGameEvent;
import com.galvezo.shared.ui.view.custom.EventCard;
import com.galvezo.shared.ui.view.custom.HuddleBarView;
import com.galvezo.shared.util.XLog;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import de.greenrobot.event.EventBus;

/**
 * One event: a header with the event card (scores, check-in), a stats button and the huddle bar,
 * then the event's in-game events and check-ins, newest first. When started for live updates the
 * list also takes the polled event stream and the in-game events pushed through the
 * LiveMatchEventRouter.
 */
public class EventDetailActivity extends ActivityBase {

    private static final String INTENT_KEY_EVENT_ID = "INTENT_KEY_EVENT_ID";
    private static final String INTENT_KEY_REGISTER_FOR_LIVE_UPDATES = "INTENT_KEY_REGISTER_FOR_LIVE_UPDATES";
    private static final Gson PAYLOAD_GSON = new Gson();

    /**
     * One value per kind of detail row. The list uses the ordinal as its view type, because
     * payload classes that share a row layout keep different view holders in the row's tag.
     */
    public enum EventType {
        CHECKIN,
        KICK_OFF,
        KICK_OFF_CRICKET,
        HALF_TIME,
        FULL_TIME,
        END_OF_PLAY,
        GOAL,
        SUBSTITUTION,
        BOOKING,
        HOSTED_HUDDLE,
        WICKET,
        TRY,
        CONVERSION,
        PENALTY,
        PENALTY_TRY,
        DROP_GOAL
    }

    /**
     * A row of the detail list: it names its own layout and binds itself to a row of that layout.
     */
    public static abstract class GenericEventDetail implements Serializable {

        public abstract int getRowLayout();

        /**
         * newRow is true when the row was just inflated, so the holder has to be built and
         * tagged; otherwise the row comes back from recycling with the holder of the same type.
         */
        public abstract void bindData(View row, boolean newRow, EventItem event);

        public abstract EventType getEventType();

        /**
         * Used for sorting, newest first.
         */
        public abstract long getTimestampMs();
    }

    /**
     * Posted when the details should be loaded again, e.g. after the user completed a social
     * login from a check-in row.
     */
    public static class EventDetailsRefreshEvent {
    }

    private String mEventId;
    private boolean mRegisterForLiveUpdates;
    private EventDetailsResponseEventItem mEventItem;
    private boolean mIsStarted;

    private ListView mListView;
    private View mLoadingView;
    private View mErrorView;
    private EventCard mEventCard;
    private HuddleBarView mHuddleBar;

    private final List<GenericEventDetail> mDetails = new ArrayList<GenericEventDetail>();
    private final Set<String> mDetailKeys = new HashSet<String>();
    private final EventDetailAdapter mAdapter = new EventDetailAdapter();

    private UnifiedEventUpdatesController mUpdatesController;
    private Runnable mDoOnFbConnectedRunnable;

    public static Intent getStartIntentWithExtras(Context context, String eventId, boolean registerForLiveUpdates) {
        Intent intent = new Intent(context, EventDetailActivity.class);
        intent.putExtra(INTENT_KEY_EVENT_ID, eventId);
        intent.putExtra(INTENT_KEY_REGISTER_FOR_LIVE_UPDATES, registerForLiveUpdates);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_detail);
        setupActionBar();

        mEventId = getIntent().getStringExtra(INTENT_KEY_EVENT_ID);
        mRegisterForLiveUpdates = getIntent().getBooleanExtra(INTENT_KEY_REGISTER_FOR_LIVE_UPDATES, false);

        mListView = (ListView) findViewById(R.id.event_detail_list);
        mLoadingView = findViewById(R.id.event_detail_loading);
        mErrorView = findViewById(R.id.event_detail_error);
        mErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadEventDetails();
            }
        });

        View header = FontUtil.overrideFonts(getLayoutInflater().inflate(R.layout.view_event_detail_header, mListView, false));
        mEventCard = (EventCard) header.findViewById(R.id.event_detail_event_card);
        mHuddleBar = (HuddleBarView) header.findViewById(R.id.event_detail_huddle_bar);
        header.findViewById(R.id.event_detail_stats).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApplicationBase.getInstance().showEventStats(EventDetailActivity.this, mEventItem);
            }
        });
        mListView.addHeaderView(header, null, false);
        mListView.setAdapter(mAdapter);

        EventBus.getDefault().register(this);

        loadEventDetails();
    }

    private void setupActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mIsStarted = true;
        startLiveUpdates();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mIsStarted = false;
        if (mUpdatesController != null) {
            // A stopped controller cannot be restarted, so the next start makes a new one.
            mUpdatesController.stop();
            mUpdatesController = null;
            Model.getInstance().getLiveCheckInInfoRouter().stopUpdatingOnStop();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        mEventCard.releaseObserverRefs();
        super.onDestroy();
    }

    /**
     * Live updates run only while the screen is started, the details are loaded and the screen
     * was opened for a live event.
     */
    private void startLiveUpdates() {
        if (mIsStarted && mRegisterForLiveUpdates && mEventItem != null && mUpdatesController == null) {
            mUpdatesController = new UnifiedEventUpdatesController(this, mEventItem.id,
                    mEventItem.dateTimeUtcSeconds, mNewUpdatesListener);
            mUpdatesController.start();
            Model.getInstance().getLiveScoresRouter().startUpdatingOnStart();
            Model.getInstance().getLiveCheckInInfoRouter().startUpdatingOnStart();
        }
    }

    private void loadEventDetails() {
        mErrorView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
        EventDetailsCall.doAsyncGet(this, mEventId, new WebApiResponseTaskListener<EventDetailsResponseEventItem>() {
            @Override
            public void onLoadComplete(Integer taskId, EventDetailsResponseEventItem result) {
                if (isFinishing()) {
                    return;
                }
                mLoadingView.setVisibility(View.GONE);
                if (result == null) {
                    mListView.setVisibility(View.GONE);
                    mErrorView.setVisibility(View.VISIBLE);
                } else {
                    mListView.setVisibility(View.VISIBLE);
                    showEventDetails(result);
                }
            }
        });
    }

    private void showEventDetails(EventDetailsResponseEventItem eventItem) {
        mEventItem = eventItem;

        mEventCard.setDataToDisplayAndSetupObservers(mEventItem, this, mRegisterForLiveUpdates);
        setupHuddleBar();

        // A reload replaces everything shown so far.
        mDetails.clear();
        mDetailKeys.clear();
        if (mEventItem.inGameEvents != null) {
            addDetails(mEventItem.inGameEvents);
        }
        if (mEventItem.checkInHistory != null) {
            addDetails(Arrays.asList(mEventItem.checkInHistory));
        }
        sortAndShowDetails();

        startLiveUpdates();
    }

    private void setupHuddleBar() {
        mHuddleBar.setFriends(mEventItem.friends);
        mHuddleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FbConnectHelper.hasUserAssociatedFbAccount()) {
                    showGameHuddles();
                } else {
                    // Run once the social account is connected; see onEventMainThread.
                    mDoOnFbConnectedRunnable = new Runnable() {
                        @Override
                        public void run() {
                            showGameHuddles();
                        }
                    };
                    getFbConnectHelper().showAssociateFacebookDialog(R.string.facebook_prompt_from_huddles);
                }
            }
        });
        mHuddleBar.setOnClickListenerForHostedBtn(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(HuddleHostedFilteredListActivity.getIntent(EventDetailActivity.this, mEventItem.id,
                        mEventItem.title, HuddleFilteredListActivity.INTENT_VAL_ITEM_TYPE_EVENT));
            }
        });

        // The hosted huddles button is shown only when the event has hosted huddles.
        HostedHuddleListCall.doAsyncGet(0, 100, mEventItem.id, new WebApiResponseTaskListener<HostedHuddleSummary[]>() {
            @Override
            public void onLoadComplete(Integer taskId, HostedHuddleSummary[] result) {
                if (!isFinishing() && result != null && result.length > 0) {
                    mHuddleBar.showHostedHuddlesButton(result.length);
                }
            }
        });
    }

    private void showGameHuddles() {
        startActivity(HuddleFilteredListActivity.getIntent(this, mEventItem.id, mEventItem.title,
                HuddleFilteredListActivity.INTENT_VAL_ITEM_TYPE_EVENT));
    }

    /**
     * Adds the rows not shown yet; the stream and the live channel deliver events that the
     * details already had.
     */
    private void addDetails(List<? extends GenericEventDetail> details) {
        for (GenericEventDetail detail : details) {
            if (mDetailKeys.add(getDetailKey(detail))) {
                mDetails.add(detail);
            }
        }
    }

    /**
     * A check-in is its user's numbered check-in: the details, the stream and the live channel time
     * it differently. In-game events of one type can share a time (a double substitution), so
     * their payload tells them apart.
     */
    private static String getDetailKey(GenericEventDetail detail) {
        if (detail instanceof CheckInHistory) {
            return detail.getEventType() + ":" + ((CheckInHistory) detail).userId + ":" + ((CheckInHistory) detail).number;
        }
        String key = detail.getEventType() + ":" + detail.getTimestampMs();
        if (detail instanceof InGameEvent) {
            key += ":" + PAYLOAD_GSON.toJson(((InGameEvent) detail).mPayload);
        }
        return key;
    }

    private void sortAndShowDetails() {
        Collections.sort(mDetails, new Comparator<GenericEventDetail>() {
            @Override
            public int compare(GenericEventDetail lhs, GenericEventDetail rhs) {
                long l = lhs.getTimestampMs();
                long r = rhs.getTimestampMs();
                return l < r ? 1 : (l == r ? 0 : -1);
            }
        });
        mAdapter.notifyDataSetChanged();
    }

    private final UnifiedEventUpdatesController.NewUpdatesListener mNewUpdatesListener =
            new UnifiedEventUpdatesController.NewUpdatesListener() {
                @Override
                public void updatesReceived(EventUpdatesResponse updates) {
                    if (updates.inGameEvents != null) {
                        addDetails(updates.inGameEvents);
                    }
                    if (updates.checkins != null) {
                        addDetails(Arrays.asList(updates.checkins));
                    }
                    sortAndShowDetails();
                }

                @Override
                public void fail() {
                    XLog.w("event stream update failed for " + mEventId);
                }
            };

    /**
     * In-game events for every live event arrive here from the LiveMatchEventRouter; only this
     * event's are added.
     */
    public void onEventMainThread(InGameEvent inGameEvent) {
        if (mRegisterForLiveUpdates && mEventItem != null && mEventItem.id.equals(inGameEvent.mEventId)) {
            addDetails(Collections.singletonList(inGameEvent));
            sortAndShowDetails();
        }
    }

    /**
     * Check-ins for every event arrive here from the LiveCheckInInfoRouter; only this event's are
     * added.
     */
    public void onEventMainThread(LiveCheckInInfoRouter.LiveCheckIn liveCheckIn) {
        if (mRegisterForLiveUpdates && mEventItem != null && mEventItem.id.equals(liveCheckIn.eventId)) {
            addDetails(Collections.singletonList(liveCheckIn.checkIn));
            sortAndShowDetails();
        }
    }

    public void onEventMainThread(EventDetailsRefreshEvent event) {
        loadEventDetails();
    }

    /**
     * Called through EventBus once the social account is connected: runs the pending huddle action, if any.
     */
    public void onEventMainThread(FbConnectHelper.EventFacebookConnected event) {
        if (mDoOnFbConnectedRunnable != null) {
            mDoOnFbConnectedRunnable.run();
            mDoOnFbConnectedRunnable = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rows come from the detail objects themselves: each inflates its own layout and binds into
     * it. The view type is the event type, so a recycled row always goes back to the class that
     * built its holder.
     */
    private class EventDetailAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDetails.size();
        }

        @Override
        public GenericEventDetail getItem(int position) {
            return mDetails.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return EventType.values().length;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position).getEventType().ordinal();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GenericEventDetail detail = getItem(position);
            boolean newRow = convertView == null;
            if (newRow) {
                convertView = FontUtil.overrideFonts(getLayoutInflater().inflate(detail.getRowLayout(), parent, false));
            }
            detail.bindData(convertView, newRow, mEventItem);
            return convertView;
        }
    }
}
