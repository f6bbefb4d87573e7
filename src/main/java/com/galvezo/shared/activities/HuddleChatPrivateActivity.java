/*
 * Shows a private huddle chat on top of HuddleChatActivity, driven by the HuddleHistory the server
 * returns for the huddle id. loadDataIntoViews fetches that history or reuses the one held in
 * memory or restored in onCreate. dataReady then stores it, marks the huddle read, fills the
 * message list and registers a live message observer with the model's router, which onStop
 * removes. The type checks, origin id and event content all read mHuddleHistoryFromServer.group,
 * so dataReady or a restore must set it first. Sending uses an asynchronous insert call, while
 * reply screens and reporting are not offered here.
 */
package com.galvezo.shared.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.model.LiveUnreadHuddleTracker;
import com.galvezo.shared.model.Model;
import com.galvezo.shared.remote.webapi.galvezo.requests.HuddlesGetHistoryCall;
import com.galvezo.shared.remote.webapi.galvezo.requests.HuddlesGetHistoryCall.HuddleHistory;
import com.galvezo.shared.remote.webapi.galvezo.requests.HuddlesInsertMessageCall;
import com.galvezo.shared.remote.webapi.galvezo.requests.HuddlesInsertMessageCall.InsertMsgResponse;
import com.galvezo.shared.remote.webapi.galvezo.requests.HuddlesReadCall;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.HuddleMsg;
import com.galvezo.shared.util.XLog;

import java.util.Arrays;
import java.util.List;

public class HuddleChatPrivateActivity extends HuddleChatActivity {

    public static final String SAVED_STATE_HUDDLE_HISTORY = "SAVED_STATE_HUDDLE_HISTORY";

    /**
     * Last history from the server, carried across recreation through the saved state; null until
     * loaded or restored.
     */
    private HuddleHistory mHuddleHistoryFromServer;

    public static final Intent getIntent(final Context context, final String huddleId, boolean isFromNotification) {
        final Intent i = new Intent(context, HuddleChatPrivateActivity.class);
        i.putExtra(INTENT_KEY_HUDDLE_ID, huddleId);
        i.putExtra(INTENT_KEY_FROM_NOTIFICATION, isFromNotification);
        return i;
    }

    // ACTIVITY /////////////////

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Both the history and its save time must be present, otherwise the field stays null
            // and a fetch follows.
            if (savedInstanceState.containsKey(SAVED_STATE_HUDDLE_HISTORY) && savedInstanceState.containsKey(SAVED_STATE_TIME_MS)) {
                final long timeMs = savedInstanceState.getLong(SAVED_STATE_TIME_MS);
                // A saved history is restored only if it was saved less than 10 seconds ago.
                // Otherwise it is left null and loadDataIntoViews fetches it again.
                if (System.currentTimeMillis() - timeMs < INVALIDATE_DATA_OLDER_THAN_MS) {
                    mHuddleHistoryFromServer = (HuddleHistory) savedInstanceState.getSerializable(SAVED_STATE_HUDDLE_HISTORY);
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // dataReady is the only place that registers the observer, so live messages stop here
        // until dataReady runs again.
        Model.getInstance().getLiveHuddleRouter().removeMsgCallback(getHuddleId());
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only a loaded history is saved; onCreate restores it together with SAVED_STATE_TIME_MS.
        if (mHuddleHistoryFromServer != null) {
            outState.putSerializable(SAVED_STATE_HUDDLE_HISTORY, mHuddleHistoryFromServer);
        }
    }

    // INITIAL LOAD /////////////////

    @Override
    protected void loadDataIntoViews(final boolean shouldReload) {

        // RECEIVE RESULTS /////////////////
        final WebApiResponseTaskListener<HuddleHistory> responseTaskListener = new WebApiResponseTaskListener<HuddleHistory>() {
            @Override
            public void onLoadComplete(final Integer taskId, final HuddleHistory response) {
                // Results arriving after the activity is finishing or destroyed are dropped so no
                // view is touched.
                if (isFinishing() || isHasOnDestroyBeenCalled()) {
                    return;
                }

                if (response == null) { //request failed
                    doUiChangesForInitialDataLoadError();

                } else if (response.error != null) { //some api error
                    // The server reported an error, which is logged, shown as a long toast and
                    // then handled like a failed request.
                    XLog.e(response.error);
                    Toast.makeText(HuddleChatPrivateActivity.this, response.error, Toast.LENGTH_LONG).show();
                    doUiChangesForInitialDataLoadError();

                } else {
                    // The whole response is passed along with its history array, so the group data
                    // is kept as well as the messages.
                    dataReady(response, Arrays.asList(response.history));

                }
            }
        };

        // DO REQUEST /////////////////
        if (shouldReload || mHuddleHistoryFromServer == null || getHuddleMsgs().size() == 0) {
            // A fetch happens on reload, when no history is held, or when the list is empty; the
            // held data is reused only when all three are false.
            HuddlesGetHistoryCall.doAsyncGet(getHuddleId(),
                    0,
                    1000,
                    responseTaskListener);
        } else {
            // Deferred to a later loop turn like the async path; the null list keeps the current
            // messages while read marking and observer registration still run again.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    dataReady(mHuddleHistoryFromServer, null);

                }
            });

        }
    }

    private void dataReady(final HuddleHistory huddleHistory, final List<? extends HuddleMsg> newMsgsToShow) {
        // Marks the group read in the local unread tracker and on the server each time data is
        // ready, on the cached path too.
        LiveUnreadHuddleTracker.getInstance().markAsRead(huddleHistory.group._id);
        HuddlesReadCall.doAsyncGet(null, huddleHistory.group._id);

        mHuddleHistoryFromServer = huddleHistory;

        if (newMsgsToShow != null) {
            getHuddleMsgs().clear();
            getHuddleMsgs().addAll(newMsgsToShow);
        }
        doUiChangesForInitialDataLoadSuccess();

        // LIVE UPDATING /////////////////
        Model.getInstance().getLiveHuddleRouter().removeMsgCallback(getHuddleId());
        // Removing before adding keeps a single observer per huddle id even when dataReady runs
        // more than once.
        Model.getInstance().getLiveHuddleRouter().addMsgCallback(getHuddleId(), new LiveHuddleHuddleMsgObserver());

        // The title bar shows the formatted member list, with the group title as the second text.
        final String people = huddleHistory.group.formatPeople();
        doPostDataLoadUiSetup(people, huddleHistory.group.title);

        // LEGACY CONTENT AREA //////////////////////////
        // loads the event to show as content at the top of the screen

        if (isEventHuddle()) {
            // Event content comes from the group's event id, with false as the second argument
            // where the hosted activity passes true.
            beginLegacyLoadEventData(mHuddleHistoryFromServer.group.eventid, false);
            showSubTitleRoot();

        }
    }

    // SENDING /////////////////

    @Override
    protected void beginLegacyStyleSendMessage(final String msgText) {
        doUiChangesSendingMsg();
        final WebApiResponseTaskListener<InsertMsgResponse> responseTaskListener = new WebApiResponseTaskListener<InsertMsgResponse>() {
            @Override
            public void onLoadComplete(final Integer taskId, final InsertMsgResponse response) {
                doUiChangesSendingMsgFinished(response != null);
                if (response == null) {
                    Toast.makeText(HuddleChatPrivateActivity.this, "Problem sending message", Toast.LENGTH_SHORT).show();

                } else {
                    addNewHuddleMsgToHead(response);

                }
            }
        };

        // Sends through HuddlesInsertMessageCall.doAsyncGet with the huddle id, text and the
        // model's uuid; the listener handles the result the same way as in the hosted activity.
        HuddlesInsertMessageCall.doAsyncGet(getHuddleId(), msgText, Model.getInstance().getUuid(), responseTaskListener);
    }

    // ABSTRACT SACRIFICES /////////////////

    @Override
    public boolean showTapOnMsgNote() {
        return false;
    }

    @Override
    public boolean hasInitialHuddleData() {
        // True only once a history is loaded or restored, unlike the hosted activity, which checks
        // the list.
        return mHuddleHistoryFromServer != null;
    }

    @Override
    public boolean isEventHuddle() {
        // A null type gives false and the match is case sensitive, so Event is not an event
        // huddle; mHuddleHistoryFromServer must already be set or this throws.
        return mHuddleHistoryFromServer.group.type == null ? false : mHuddleHistoryFromServer.group.type.equals("event");
    }

    @Override
    public boolean isArticleHuddle() {
        return mHuddleHistoryFromServer.group.type == null ? false : mHuddleHistoryFromServer.group.type.equals("article");

    }

    @Override
    public boolean isVideoHuddle() {
        return mHuddleHistoryFromServer.group.type == null ? false : mHuddleHistoryFromServer.group.type.equals("video");

    }

    @Override
    public String getHuddleOriginId() {
        // Read from the loaded group, so it needs the history to be set first.
        return mHuddleHistoryFromServer.group.eventid;
    }

    @Override
    public String getSubtitleQuoteStr() {
        return null;
    }


    @Override
    public boolean shouldShowResponseButtonsOnMsg() {
        return false;
    }

    @Override
    public Intent getHuddleReplyActivityIntent(final HuddleMsg huddleMsg) {
        // Private huddles log and return null here, so callers get no reply screen intent.
        XLog.e("currenly private huddles dont start a seperate reply activity");
        return null;
    }

    @Override
    protected void reportMsg(final String msgId) {
        //does nothing
    }
}
