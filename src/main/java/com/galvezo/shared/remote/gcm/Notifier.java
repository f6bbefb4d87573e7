package com.galvezo.shared.remote.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.galvezo.legacy.library.activities.NewsItemHtmlFragmentActivity;
import com.galvezo.legacy.library.application.ApplicationBase;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.fragments.MainFeedFragment;
import com.galvezo.shared.activities.EventDetailActivity;
import com.galvezo.shared.activities.HuddleChatPrivateActivity;
import com.galvezo.shared.util.XLog;

public class Notifier {

	/**
	 * currentCount selects the text. A count of 1 shows the given title and content, above 1 shows
	 * a summary such as "3 Events", and 0 or less shows nothing.
	 */
	public static void showNewMsgNotification(NotificationType type, String title, String content, String id, int currentCount) {
		XLog.d("current count:" + currentCount);

		String titleToUse = "";
		String contentToUse = "";

		Intent notificationIntent = null;
		int notificationId = 0;

		switch(type) {
			case EVENT:
				notificationIntent = EventDetailActivity.getStartIntentWithExtras(ApplicationBase.getAppContext(), id, true);
				// There is one fixed ID per type, so each new notification replaces the earlier
				// one of the same type instead of stacking.
				notificationId = R.id.notification_event_msg;
				break;
			case HUDDLE:
				notificationIntent = HuddleChatPrivateActivity.getIntent(ApplicationBase.getAppContext(), id, true);
				notificationId = R.id.notification_huddle_msg;
				break;
			case ARTICLE:
				notificationIntent = NewsItemHtmlFragmentActivity.getStartIntentWithExtras(ApplicationBase.getAppContext(), id, title);
				notificationId = R.id.notification_article_msg;
				break;
		}


		if (currentCount == 1) {
			titleToUse = title;
			contentToUse = content;
		} else if (currentCount > 1) {

			switch(type) {
				case EVENT:
					titleToUse = "New Event Activity";
					contentToUse = currentCount + " Events";
					break;
				case HUDDLE:
					titleToUse = "New Huddle Activity";
					contentToUse = currentCount + " Huddles with unread messages";
					break;
				case ARTICLE:
					titleToUse = "New Articles";
					contentToUse = currentCount + " unread Articles";
					break;
			}
		} else {
			// Returns before anything is posted, so a non-positive count leaves any existing
			// notification as it is.
			XLog.w("uhoh - count == " + currentCount);
			return;
		}

		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(ApplicationBase.getAppContext())
						.setSmallIcon(R.drawable.ic_notify_huddle)
						.setContentTitle(titleToUse)
						.setContentText(contentToUse)
						.setTicker(contentToUse)
						.setPriority(NotificationCompat.PRIORITY_HIGH);
		mBuilder.setAutoCancel(true);

		/**
		 An example activity stack:
		 Main
		 Event detail
		 Huddle Details
		 Huddle private chat

		 When app is completely closed and huddle chat notification is clicked, correct back button behavior should be seen:
		 Backstack =
		 Main
		 Huddle private chat

		 When in Event detail and notification is clicked:
		 Main
		 Event detail
		 Huddle private chat

		 When notification is clicked from within Huddle private chat:
		 Backstack =
		 Main
		 Huddle private chat

		 so in all cases, notification intent is top, followed by parent intents of the top.
		 */
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(ApplicationBase.getAppContext());

		// Builds the back stack from the parent declared for MainFeedFragment, placing Main
		// beneath the notification's target.
		stackBuilder.addParentStack(MainFeedFragment.class);

		// Adds the Intent to the top of the stack
		stackBuilder.addNextIntent(notificationIntent);

		// Gets a PendingIntent containing the entire back stack
		PendingIntent resultPendingIntent =
				stackBuilder.getPendingIntent(
						0,
						PendingIntent.FLAG_CANCEL_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);

		NotificationManager mNotificationManager =
				(NotificationManager) ApplicationBase.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(notificationId, mBuilder.build());
	}

}
