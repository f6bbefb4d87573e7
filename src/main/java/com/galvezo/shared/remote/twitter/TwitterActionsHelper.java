package com.galvezo.shared.remote.twitter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.galvezo.legacy.library.application.ApplicationBase;
import com.galvezo.shared.activities.TweetReplyActivity;

import java.util.List;

/**
 * Helper class for twitter actions
 * 
 */
public class TwitterActionsHelper {

	private static final String VIEW_TWEET_URL = "https://twitter.com/%s/status/%s";
	private static final String COMPOSE_WEBINTENT_URL = "https://twitter.com/intent/tweet?";
	private static final String REPLY_WEB_INTENT = "https://twitter.com/intent/tweet?in_reply_to=";
	private static final String RETWEET_WEB_INTENT = "https://twitter.com/intent/retweet?tweet_id=";

	private static final String CHROME_PACKAGE = "com.android.chrome";
	private static final String DEFAULT_BROWSER_PACKAGE = "com.android.browser";

	/**
	 * 
	 * Launch view intent with provided tweet screen name and id
	 * 
	 * @param context
	 * @param tweetScreenName
	 * @param tweetId
	 */
	public static void viewTweet(Context context, String tweetScreenName,
			String tweetId) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		String uriString = String.format(VIEW_TWEET_URL, tweetScreenName,
				tweetId);
		intent.setData(Uri.parse(uriString));
		context.startActivity(intent);
	}

	/**
	 * 
	 * Launches the twitter compose web intent with the provided content and
	 * hashtags pre-filled. Any # characters are stripped from the hashtags.
	 * 
	 * @param context
	 * 
	 * @param contentToPost
	 * 
	 * @param hashtags
	 */
	public static void fireComposeWebIntent(Context context,
			String contentToPost, List<String> hashtags) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(COMPOSE_WEBINTENT_URL);
		// The "&" separator is only added when both text and a non-null hashtag list are present,
		// so the query never starts with "&".
		if (!TextUtils.isEmpty(contentToPost)) {
			// Content is URL encoded, so characters like "&" or "#" in it stay part of the text.
			stringBuilder.append("text=").append(Uri.encode(contentToPost));

			if (hashtags != null) {
				stringBuilder.append("&");
			}
		}
		// A non-null but empty list still appends "hashtags=" with no values.
		if (hashtags != null) {
			stringBuilder.append("hashtags=");

			// Every tag is followed by a comma, so ["a", "#b"] yields "hashtags=a,b," with a
			// trailing comma.
			for (String hashtag : hashtags) {
				// Hashtags are stored without the leading "#", so "#" is removed before appending.
				hashtag = hashtag.replace("#", "");
				stringBuilder.append(hashtag).append(",");
			}
		}
		intent.setData(Uri.parse(stringBuilder.toString()));
		context.startActivity(intent);
	}

	/**
	 * Fires the twitter reply web intent for the given tweet
	 * 
	 * @param context
	 * @param replyingTweetId
	 */
	public static void fireReplyWebIntent(Context context,
			String replyingTweetId) {
		String intentURL = REPLY_WEB_INTENT + replyingTweetId;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(intentURL));
		context.startActivity(intent);

	}

	/**
	 * 
	 * Start reply-to flow: opens the tweet reply screen if the user has a
	 * connected twitter account, otherwise shows a dialog offering to connect
	 * to twitter
	 * 
	 * 
	 * @param activity
	 * @param replyingTweetId
	 * @param replyingTweetName
	 */
	public static void startReplyToTweetProcess(
			final Activity activity,
			long replyingTweetId,
			String replyingTweetName) {

		// Without stored Twitter credentials the reply screen is not opened; the user is offered
		// the login flow instead.
		if (TwitterConnectHelper.hasUserAssociatedTwitterAccount()) {
			activity.startActivity(TweetReplyActivity.getIntent(activity,
					replyingTweetId, replyingTweetName));
		} else {

			new AlertDialog.Builder(activity)
					.setTitle("Connect to Twitter")
					.setMessage(
							"You need to be connected to Twitter to perform this action")
					.setPositiveButton("Connect",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									TwitterConnectHelper
											.startTwitterLoginActivity(activity);
								}
							}).setNegativeButton("Cancel", null).create()
					.show();
		}
	}

	/**
	 * <p>
	 * Fires the retweet web intent, preferring Chrome or the default browser
	 * if one of them can handle it, otherwise lets the system pick a handler
	 * </p>
	 * 
	 * @param context
	 * @param replyingTweetId
	 */
	public static void fireRetweetWebIntent(Context context,
			String replyingTweetId) {
		String intentURL = RETWEET_WEB_INTENT + replyingTweetId;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(intentURL));
		// The plain startActivity runs only when no preferred browser was found and started.
		if (!checkForPerferredBrowsers(context, intent)) {
			context.startActivity(intent);
		}
	}

	/**
	 * Method to check if a preferred browser (Default or Chrome) can handle
	 * the intent. If one is found the intent is started in it.
	 * 
	 * @param context
	 * @param intent
	 * @return true if the intent was started in a preferred browser
	 */
	public static boolean checkForPerferredBrowsers(Context context,
			Intent intent) {
		List<ResolveInfo> packages = getDefaultPackages(intent);
		boolean hasPreferredBrowser = false;
		// The first matching resolver wins, in the order queryIntentActivities returns them; the
		// loop stops after starting it.
		for (ResolveInfo resolveInfo : packages) {
			// Check for Default android or Chrome
			if (resolveInfo.activityInfo.packageName.equals(CHROME_PACKAGE)
					|| resolveInfo.activityInfo.packageName
							.equals(DEFAULT_BROWSER_PACKAGE)) {
				hasPreferredBrowser = true;
				// Setting the component pins the intent to that browser activity, and the caller's
				// intent object stays modified afterwards.
				intent.setComponent(new ComponentName(
						resolveInfo.activityInfo.packageName,
						resolveInfo.activityInfo.name));
				context.startActivity(intent);
				break;
			}
		}

		return hasPreferredBrowser;
	}

	/**
	 * Helper method to return all packages which can resolve the given intent
	 * 
	 * @param intent
	 * @return
	 */
	private static List<ResolveInfo> getDefaultPackages(Intent intent) {
		// The app context is used here, not the caller's context, so the query does not depend on
		// the caller being an Activity.
		Context context = ApplicationBase.getAppContext();
		PackageManager packageManager = context.getPackageManager();

		// MATCH_DEFAULT_ONLY limits results to activities that accept the default category, the
		// ones an implicit startActivity could reach.
		return packageManager.queryIntentActivities(
				intent, PackageManager.MATCH_DEFAULT_ONLY);
	}

}
