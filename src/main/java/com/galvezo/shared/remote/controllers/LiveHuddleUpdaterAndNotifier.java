package com.galvezo.shared.remote.controllers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.galvezo.legacy.library.application.ApplicationBase;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.util.SharedPreferencesUtil;
import com.galvezo.shared.activities.ApplicationRootNavActivity;
import com.galvezo.shared.activities.HuddleChatPrivateActivity;
import com.galvezo.shared.activities.helper.ActivityCounter;
import com.galvezo.shared.model.LiveUnreadHuddleTracker;
import com.galvezo.shared.model.Model;
import com.galvezo.shared.remote.facebook.FbConnectHelper;
import com.galvezo.shared.remote.pusher.galvezo.PusherHuddleUserChannel;
import com.galvezo.shared.remote.webapi.galvezo.requests.HuddlesUnreadCall;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.HuddleMsg;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.HuddleSummary;
import com.galvezo.shared.ui.nav.FragmentFactory;
import com.galvezo.shared.util.XLog;

import de.greenrobot.event.EventBus;

/**
 * This Controller is responsible for connecting to the Pusher Websocket api and managing it as the current app moves into foreground / background etc._
 * </p>
 * When the connection is made succesfully, huddle messages are routed to 2 places:
 * <li>The LiveHuddleRouter class which sends the messages to whatever currently listening UI objects are currently in the app (usually huddle chat activities or fragments that are open right now)
 * <li>If nobody appears to be listening when a new huddle messages / huddle introductions are received, A status bar notification event is raised.
 */
public class LiveHuddleUpdaterAndNotifier implements PusherHuddleUserChannel.EventsCallback {

    /**
     * Eagerly created single instance; the private constructor keeps every caller on this object
     * and its one channel.
     */
    public static LiveHuddleUpdaterAndNotifier sInstance = new LiveHuddleUpdaterAndNotifier();

    private PusherHuddleUserChannel mPusherHuddleUserChannel;

    private LiveHuddleUpdaterAndNotifier() {
    }

    public static LiveHuddleUpdaterAndNotifier getInstance() {
        return sInstance;
    }

    /**
     * mark that we want to connect and keep connected and receive live Huddle updates. Into the future
     */
    public synchronized void ensureUpdating() {
        // Needs both a Facebook id and a galvezo id before connecting; a missing id returns
        // quietly, so a later call must retry once the id exists.
        String fbId = FbConnectHelper.getFbId();
        if (fbId == null) {
            XLog.d("FB id == null - dont do anything yet");
            return;
        }

        String galvezoId = SharedPreferencesUtil.getGalvezoId();
        if (galvezoId == null) {
            XLog.d("galvezo id == null - dont do anything yet");
            return;
        }

        // A null channel means not connected, so repeat calls while connected do nothing and never
        // register on the EventBus twice.
        if (mPusherHuddleUserChannel == null) {
            // Registers before connecting so the move-to-background event can tear this channel
            // down.
            EventBus.getDefault().register(this);
            mPusherHuddleUserChannel = new PusherHuddleUserChannel();
            mPusherHuddleUserChannel.connectAndStart(galvezoId, this);
        }
    }

    @SuppressWarnings("unused")
    public synchronized void onEventBackgroundThread(ActivityCounter.ApplicationMovedIntoBackgroundEvent e) {
        XLog.d();

        // Expects a connected channel: the EventBus registration only happens together with
        // creating it, and unregistering here stops a second background event from reaching a null
        // channel.
        mPusherHuddleUserChannel.disconnect();
        // Cleared so the next ensureUpdating call builds a fresh channel.
        mPusherHuddleUserChannel = null;
        EventBus.getDefault().unregister(this);
    }


    // Callback for HuddleMsg updates
    @Override
    public void newHuddleMsgReceivedViaPusher(final HuddleMsg huddleMsg) {

        // route the message to UI things that might be observing it
        // and only put up a "new message" notification if nothing is listening
        boolean atLeastOneObserver = Model.getInstance().getLiveHuddleRouter().routeNewHuddleMsg(huddleMsg);
        // The message only counts as unread and raises a notification when no open screen took it.
        if(!atLeastOneObserver) {
            LiveUnreadHuddleTracker.getInstance().addNewUnreadId(huddleMsg.getHuddleId());
            // tell the web server to refresh the unread list
            HuddlesUnreadCall.doAsyncGet(null, huddleMsg.getHuddleId());

            // This result is not acted on; the notification below is shown either way.
            boolean huddleListObserving = Model.getInstance().getLiveHuddleRouter().anyObserversForNewHuddles("ALL_EVENT_IDS");
            if( !huddleListObserving ) {
            }

            // The count read here already includes the huddle just added, so the first unread
            // huddle gives a count of 1.
            showNewMsgNotification("New Huddle message from " +
                    HuddleSummary.getFirstName(huddleMsg.getHuddleUser().getName())
                    , huddleMsg.getText(), huddleMsg.getHuddleId(), LiveUnreadHuddleTracker.getInstance().getOnlineUnreadCount());
        }
    }

    /**
     * With one unread huddle the notification opens that chat; with more it shows a summary, e.g.
     * a count of 3 gives "3 Huddles with unread messages" and opens the huddles menu. A count
     * below 1 posts nothing.
     */
    public static void showNewMsgNotification(String title, String content, String huddleId, int currentUnreadCount) {
        XLog.d("current count:" + currentUnreadCount);

        String notificationTitle;
        String notificationText;
        Intent notificationIntent;
        if (currentUnreadCount == 1) {
            notificationTitle = title;
            notificationText = content;
            notificationIntent = HuddleChatPrivateActivity.getIntent(ApplicationBase.getAppContext(), huddleId, true);
        } else if (currentUnreadCount > 1) {
            notificationTitle = "New Huddle Activity";
            notificationText = currentUnreadCount + " Huddles with unread messages";
            int huddlesMenuIndex = AppController.getInstance().getFragmentMenuIndex(FragmentFactory.FragmentType.HUDDLES);
            notificationIntent = ApplicationRootNavActivity.getStartIntentWithExtras(ApplicationBase.getAppContext(), huddlesMenuIndex);
        } else {
            // count below 1 - nothing to show, just ignore it
            XLog.w("uhoh - count == " + currentUnreadCount);
            return;
        }

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(ApplicationBase.getAppContext())
                        .setSmallIcon(R.drawable.ic_notify_huddle)
                        .setContentTitle(notificationTitle)
                        .setContentText(notificationText)
                        .setTicker(notificationText)
                        .setPriority(NotificationCompat.PRIORITY_HIGH);

        // Builds the back stack from the target intent, so leaving the opened screen follows that
        // stack instead of closing the app.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(ApplicationBase.getAppContext());
        stackBuilder.addNextIntent(notificationIntent);
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent, so a tap always uses the newest
        // target.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);

        NotificationManager mNotificationManager = (NotificationManager) ApplicationBase.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id replaces the previous message notification instead of adding another, so
        // only one is ever shown.
        mNotificationManager.notify(R.id.notification_huddle_msg, mBuilder.build());
    }

    @Override
    public void newHuddleSummaryReceivedViaPusher(final HuddleSummary huddleSummary) {

        // route the message to UI things that might be observing it
        // and only put up a "new message" notification if nothing is listening
        boolean atLeastOneObserver = Model.getInstance().getLiveHuddleRouter().routeNewHuddleMsg(huddleSummary);
        // Unlike single messages, a new huddle is always marked unread, even when a screen is
        // observing it.
        LiveUnreadHuddleTracker.getInstance().addNewUnreadId(huddleSummary._id);

        if(!atLeastOneObserver) {
            // put up an android notification
            showNewHuddleSummaryNotification(huddleSummary._id, huddleSummary.initMessage.text);
        }
    }

    /**
     * Each huddle gets its own notification because it is posted with the huddle id as its tag.
     */
    public static void showNewHuddleSummaryNotification(String huddleId, String notificationText) {

        // create explicit intent to start activity for huddle chat
        Intent intent = HuddleChatPrivateActivity.getIntent(ApplicationBase.getAppContext(), huddleId, true);
        // a unique action per huddle keeps each huddle's PendingIntent distinct
        intent.setAction("showHuddle"+huddleId);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(ApplicationBase.getAppContext())
                        .setSmallIcon(R.drawable.ic_notify_huddle)
                        .setContentTitle("New Huddle")
                        .setContentText(notificationText)
                        .setTicker(notificationText)
                        .setPriority(NotificationCompat.PRIORITY_HIGH);

        // wrap the intent in a pendingIntent
        int requestCode = 1;
        // The request code is the same for every huddle; only the per-huddle action keeps their
        // PendingIntents apart, so cancelling one does not change another's target.
        PendingIntent pendingIntent = PendingIntent.getActivity(ApplicationBase.getAppContext(), requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        mBuilder.setContentIntent(pendingIntent);

        NotificationManager mNotificationManager = (NotificationManager) ApplicationBase.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // tagged with the huddle id
        mNotificationManager.notify(huddleId, R.id.notification_huddle_summary, mBuilder.build());
    }

    public static void cancelAllHuddleNotifications() {
        NotificationManager mNotificationManager = (NotificationManager) ApplicationBase.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes every notification this app has posted, not only huddle ones.
        mNotificationManager.cancelAll();
    }

    public static void cancelNewMsgNotifications() {
        NotificationManager notificationManager = (NotificationManager) ApplicationBase.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the untagged message notification; tagged new-huddle notifications stay.
        notificationManager.cancel(R.id.notification_huddle_msg);
    }

}
