/*
 * Shows a hosted huddle chat tied to one event, on top of HuddleChatActivity. getIntent packs the
 * huddle id, notification flag, event id and title, and onCreate reads back the last two. The
 * overrides then report the huddle as an event huddle with that event id and title.
 * loadDataIntoViews either fetches the message list or reuses the one in memory, and both paths
 * end in dataReady. dataReady fills the list, opens one Pusher channel for live adds and removals,
 * sets the title bar and loads the event content. Sending and reporting go through asynchronous
 * web API calls whose listeners update the list or show a toast, and onDestroy disconnects the
 * channel.
 */
package com.galvezo.shared.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.galvezo.legacy.library.util.TagUtil;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.model.Model;
import com.galvezo.shared.remote.pusher.galvezo.PusherHostedHuddleChannel;
import com.galvezo.shared.remote.webapi.galvezo.requests.HostedHuddleGetMessagesCall;
import com.galvezo.shared.remote.webapi.galvezo.requests.HostedHuddlesInsertMessageCall;
import com.galvezo.shared.remote.webapi.galvezo.requests.HostedHuddlesInsertMessageCall.InsertMsgResponse;
import com.galvezo.shared.remote.webapi.galvezo.requests.HostedHuddlesReportCall;
import com.galvezo.shared.remote.webapi.galvezo.requests.HostedHuddlesReportCall.ReportResponse;
import com.galvezo.shared.remote.webapi.galvezo.response.HostedHuddleMsg;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.HuddleMsg;
import com.galvezo.shared.util.XLog;
import com.google.android.gms.tagmanager.DataLayer;

import java.util.Arrays;
import java.util.Map;

public class HuddleChatHostedActivity extends HuddleChatActivity {

    private static final String INTENT_KEY_EVENT_ID = "INTENT_KEY_EVENT_ID";
    private static final String INTENT_KEY_TITLE = "INTENT_KEY_TITLE";

    /**
     * Builds the launch intent; onCreate reads the event id and title from these extras, so an
     * intent lacking those keys leaves both fields null.
     */
    public static final Intent getIntent(final Context context, final String huddleId, boolean isFromNotification, final String eventId, final String title) {
        final Intent i = new Intent(context, HuddleChatHostedActivity.class);
        i.putExtra(INTENT_KEY_HUDDLE_ID, huddleId);
        i.putExtra(INTENT_KEY_FROM_NOTIFICATION, isFromNotification);
        i.putExtra(INTENT_KEY_EVENT_ID, eventId);
        i.putExtra(INTENT_KEY_TITLE, title);
        return i;
    }

    private String mEventId;

    private PusherHostedHuddleChannel mPusherHostedHuddleChannel;

    /**
     * Tells dataReady whether to run the first-load UI change or, on later calls, only scroll; it
     * is cleared at the end of the first dataReady.
     */
    private boolean mIsFirstLoad = true;

    private String mTitle;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Both fields are set before super.onCreate, so any of this class's overrides that the
        // base class calls during its own onCreate already see them.
        mEventId = getIntent().getExtras().getString(INTENT_KEY_EVENT_ID);
        mTitle = getIntent().getExtras().getString(INTENT_KEY_TITLE);
        super.onCreate(savedInstanceState);

        String label;
        // Two package names get the Game Huddle wording and every other package gets Hosted
        // Huddle; dataReady repeats the same check for the title bar.
        if (getPackageName().equals("com.cricinfo.mobile") || getPackageName().equals("com.astro.stadium.activities")) {
            label = "Game Huddle";

        } else {
            label = "Hosted Huddle";

        }
        // The event label is the label followed by the quoted title, for example Hosted
        // Huddle"Final" for the title Final; a null title gives the text null inside the quotes.
        Map<String, Object> map = DataLayer.mapOf(
                "event", "userAction",
                "screenName", "Huddles",
                "eventCategory","View",
                "eventAction",label,
                "eventLabel", String.format(label + "\"%s\"", mTitle));

        TagUtil.tagEvent(this, map);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The channel is disconnected on a worker and the reference dropped, so no live callback
        // keeps pointing at this destroyed activity.
        if (mPusherHostedHuddleChannel != null) {
            mPusherHostedHuddleChannel.disconnectOnWorker();
        }
        mPusherHostedHuddleChannel = null;

    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful reply screen returns the new message as a serializable extra, which goes to
        // the head of the list just like a live message.
        if (requestCode == REQUEST_CODE_REPLY_TO_MSG && resultCode == RESULT_OK) {

            final HuddleMsg msg = (HuddleMsg) data.getSerializableExtra(HostedHuddleReplyActivity.RESULT_DATA_KEY_HUDDLE_MSG);
            if (msg != null) {
                addNewHuddleMsgToHead(msg);

            } else {
                XLog.e("msg cannot be null here");

            }
        }

    }

    // INITIAL LOAD /////////////////

    @Override
    protected void loadDataIntoViews(final boolean shouldReload) {

        final WebApiResponseTaskListener<HostedHuddleMsg[]> responseTaskListener = new WebApiResponseTaskListener<HostedHuddleMsg[]>() {
            @Override
            public void onLoadComplete(final Integer taskId, final HostedHuddleMsg[] response) {
                // Results arriving after the activity is finishing or destroyed are dropped so no
                // view is touched.
                if (isFinishing() || isHasOnDestroyBeenCalled()) {
                    return;
                }

                // A null array means the request failed; an empty array still counts as success
                // and empties the list in dataReady.
                if (response == null) {
                    doUiChangesForInitialDataLoadError();

                } else {
                    dataReady(response);
                }
            }
        };


        // Fetches when a reload is asked for or the list is empty; otherwise the messages already
        // held are reused.
        if (shouldReload || getHuddleMsgs().size() == 0) {
            HostedHuddleGetMessagesCall.doAsyncGet(getHuddleId(),
                    0,
                    1000,
                    responseTaskListener);
        } else {
            // Posting to a Handler on this thread defers dataReady to a later loop turn, so it
            // runs after loadDataIntoViews returns, as the fetched path does; null tells dataReady
            // to keep the current list.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    dataReady(null);

                }
            });

        }
    }

    private void dataReady(final HostedHuddleMsg[] newMsgsToShow) {

        // Replaces the whole list with the server result; a null argument leaves the list as it
        // is.
        if (newMsgsToShow != null) {
            getHuddleMsgs().clear();
            getHuddleMsgs().addAll(Arrays.asList(newMsgsToShow));
        }

        // Only the first call shows the initial-load UI; every later call instead scrolls to the
        // end, passing 1000.
        if (mIsFirstLoad) {
            doUiChangesForInitialDataLoadSuccess();
        } else {
            scrollToEndOfList(1000);
        }
        mIsFirstLoad = false;


        // LIVE UPDATING /////////////////
        startListeningForNewAndRemoveMsgs();

        //title bar title
        if (getPackageName().equals("com.cricinfo.mobile") || getPackageName().equals("com.astro.stadium.activities")) {
            doPostDataLoadUiSetup("Game huddle","");

        } else {
            doPostDataLoadUiSetup("Hosted huddle","");

        }


        // LEGACY CONTENT AREA //////////////////////////
        // loads the event to show as content at the top of the screen

        if (isEventHuddle()) {
            // isEventHuddle is always true here, so the event from the intent is loaded on every
            // dataReady, with true as the second argument where the private activity passes false.
            beginLegacyLoadEventData(mEventId, true);
            showSubTitleRoot();

        }

    }

    private void startListeningForNewAndRemoveMsgs() {
        // The null check means repeated dataReady calls reuse the open channel rather than
        // subscribing again.
        if (mPusherHostedHuddleChannel == null) {
            mPusherHostedHuddleChannel = new PusherHostedHuddleChannel();
            mPusherHostedHuddleChannel
                    .connectAndStart(getHuddleId(), new PusherHostedHuddleChannel.EventsCallback() {
                        @Override
                        public void newHuddleMsgReceived(HuddleMsg huddleMsg) {
                            addNewHuddleMsgToHead(huddleMsg);

                        }

                        @Override
                        public void removeMsg(String id) {
                            removeHuddleMsg(id);
                        }
                    });
        }
    }

    // SENDING /////////////////

    @Override
    protected void beginLegacyStyleSendMessage(final String msgText) {
        // The sending UI is switched on first, and the listener ends it with true or false, so the
        // sending state is cleared on success and failure alike.
        doUiChangesSendingMsg();
        final WebApiResponseTaskListener<InsertMsgResponse> responseTaskListener = new WebApiResponseTaskListener<InsertMsgResponse>() {
            @Override
            public void onLoadComplete(final Integer taskId, final InsertMsgResponse response) {
                doUiChangesSendingMsgFinished(response != null);
                if (response == null) {
                    Toast.makeText(HuddleChatHostedActivity.this, "Problem sending message", Toast.LENGTH_SHORT).show();

                } else {
                    // The inserted message from the response is added directly at the head of the
                    // list.
                    addNewHuddleMsgToHead(response);

                }
            }
        };

        HostedHuddlesInsertMessageCall.doAsyncPost(getHuddleId(), msgText, Model.getInstance().getUuid(), null,responseTaskListener);
    }

    // ABSTRACT SACRIFICES /////////////////

    @Override
    public boolean showTapOnMsgNote() {
        return true;
    }

    @Override
    public boolean hasInitialHuddleData() {
        // True whenever the list object exists, even while it holds no messages.
        return getHuddleMsgs() != null;
    }

    @Override
    public boolean isEventHuddle() {
        return true;
    }

    @Override
    public boolean isArticleHuddle() {
        return false;
    }

    @Override
    public boolean isVideoHuddle() {
        return false;
    }

    @Override
    public String getHuddleOriginId() {
        return mEventId;
    }

    @Override
    public String getSubtitleQuoteStr() {
        return mTitle;
    }

    @Override
    public boolean shouldShowResponseButtonsOnMsg() {
        return true;
    }

    @Override
    public Intent getHuddleReplyActivityIntent(final HuddleMsg huddleMsg) {
        return HostedHuddleReplyActivity.getIntent(this, huddleMsg);
    }

    @Override
    protected void reportMsg(final String msgId) {

        final WebApiResponseTaskListener<ReportResponse> responseTaskListener = new WebApiResponseTaskListener<ReportResponse>() {
            @Override
            public void onLoadComplete(final Integer taskId, final ReportResponse response) {
                // The spinner turned on before the post is turned off on completion; a toast
                // appears when there is no response or its reported flag is false.
                setSupportProgressBarIndeterminateVisibility(Boolean.FALSE);

                if (response == null || !response.reported) {
                    Toast.makeText(getApplicationContext(), "Failed to report message", Toast.LENGTH_SHORT).show();
                }
            }
        };

        setSupportProgressBarIndeterminateVisibility(Boolean.TRUE);
        HostedHuddlesReportCall.doAsyncPost(msgId,responseTaskListener);
    }
}
