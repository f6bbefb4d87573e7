/*
 * Runs a two-step Twitter OAuth flow with twitter4j and keeps the resulting credentials in shared
 * preferences. Step one builds a Twitter instance, gets a request token for the callback URL and
 * returns an authentication URL. Step two takes the callback URL the browser was sent to, reads
 * its verifier and exchanges it for an access token. The two steps share mTwitter and
 * mRequestToken, so step two must run on the same instance after step one has succeeded. The
 * static methods save, check, read and remove the three preference keys, and results come back
 * through callbacks in AsyncTask.onPostExecute.
 */
package com.galvezo.shared.remote.twitter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.galvezo.legacy.library.util.SharedPreferencesUtil;
import com.galvezo.shared.activities.TwitterAuthWebHostActivity;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Helper class which can be used to create an intent to a twitter WIT and
 * receive the resulting request token
 * 
 * 
 */
public class TwitterConnectHelper {

	/**
	 * Read by getAuthUrl when the configuration is built, so a new value only takes effect for a
	 * later step one.
	 */
	public static String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";

	public static String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

	// Twitter oauth urls
	static final String URL_TWITTER_OAUTH_VERIFIER = "oauth_verifier";
	static final String URL_TWITTER_OAUTH_TOKEN = "oauth_token";

	/**
	 * Passed with the request token, and step two rejects any callback URL that does not start
	 * with this prefix.
	 */
	public static final String TWITTER_CALLBACK_URL = "oauth://t4jsample";

	public static class TwitterOAuthTokenReceivedEvent {

	}

	/**
	 * Written by getAuthUrl and read by getUserCredsWithCallbackUrl, which throws if either is
	 * still null.
	 */
	private RequestToken mRequestToken;
	private Twitter mTwitter;

	/**
	 * userId holds the twitter4j numeric id as a decimal string.
	 */
	public static class UserIdTokenAndSecret {
		public final String token;
		public final String secret;
		public final String userId;

		public UserIdTokenAndSecret(String token, String secret, String userId) {
			this.token = token;
			this.secret = secret;
			this.userId = userId;
		}
	}

	public interface GetAuthUrlCallback {
		public void authUrlReceived(String url);

		public void authUrlFailedToReceive();
	}

	public static void startTwitterLoginActivity(Activity activity) {
		activity.startActivity(new Intent(activity,
				TwitterAuthWebHostActivity.class));
	}

	/**
	 * Only checks that the keys exist, so a stored empty string still counts as connected.
	 */
	public static boolean hasUserAssociatedTwitterAccount() {
		if (SharedPreferencesUtil.getPreferences().contains(
				"PREF_TWITTER_OAUTH_TOKEN")
				&& SharedPreferencesUtil.getPreferences().contains(
						"PREF_TWITTER_OAUTH_SECRET")
				&& SharedPreferencesUtil.getPreferences().contains(
						"PREF_TWITTER_USER_ID")) {
			return true;
		}
		return false;

	}

	/**
	 * The parameter order is userId, token, secret, which differs from the UserIdTokenAndSecret
	 * constructor order, so callers must map the fields by name.
	 */
	public static void saveTwitterDetailsAfterGalvezoAuth(String twitterUserId,
			String twitterToken, String twitterSecret) {
		SharedPreferencesUtil.savePreferences("PREF_TWITTER_OAUTH_TOKEN", twitterToken);
		SharedPreferencesUtil.savePreferences("PREF_TWITTER_OAUTH_SECRET", twitterSecret);
		SharedPreferencesUtil.savePreferences("PREF_TWITTER_USER_ID", twitterUserId);
	}

	public static void removeTwitterCreds() {
		SharedPreferencesUtil.remove("PREF_TWITTER_OAUTH_TOKEN");
		SharedPreferencesUtil.remove("PREF_TWITTER_OAUTH_SECRET");
		SharedPreferencesUtil.remove("PREF_TWITTER_USER_ID");
	}

	/**
	 * Returns "" when no token is stored, so check hasUserAssociatedTwitterAccount first.
	 */
	public static String getTwitterOAuthToken() {
		return SharedPreferencesUtil.getPreferences().getString(
				"PREF_TWITTER_OAUTH_TOKEN", "");
	}

	public static String getTwitterOAuthSecret() {
		return SharedPreferencesUtil.getPreferences().getString(
				"PREF_TWITTER_OAUTH_SECRET", "");
	}

	/**
	 * Makes network calls, so it runs in doInBackground. Each call replaces mTwitter, and it
	 * returns null on TwitterException so the caller reports failure.
	 */
	private String getAuthUrl() {

		ConfigurationBuilder builder = new ConfigurationBuilder();
		builder.setOAuthConsumerKey(TWITTER_CONSUMER_KEY);
		builder.setOAuthConsumerSecret(TWITTER_CONSUMER_SECRET);

		Configuration configuration = builder.build();

		TwitterFactory factory = new TwitterFactory(configuration);
		mTwitter = factory.getInstance();

		String authUrl = null;

		try {
			mRequestToken = mTwitter
					.getOAuthRequestToken(TWITTER_CALLBACK_URL);
			authUrl = mRequestToken.getAuthenticationURL();
		} catch (TwitterException e) {
			e.printStackTrace();
		}

		return authUrl;
	}

	/**
	 * Method to start the first of 2 async tasks, firstly this method will
	 * connect to twitter in a background thread to obtain the request URL in
	 * order for user to log onto twitter.com, the request url is called back to
	 * the supplied callback object
	 * 
	 * @param activity
	 * @param callback
	 */
	public void stepOneAsyncGetAuthUrl(final Activity activity,
			final GetAuthUrlCallback callback) {

		// doInBackground runs off the main thread, and onPostExecute turns a null URL into
		// authUrlFailedToReceive.
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				return getAuthUrl();
			}

			@Override
			protected void onPostExecute(String result) {
				if (result != null) {
					callback.authUrlReceived(result);
				} else {
					callback.authUrlFailedToReceive();
				}
			};

		}.execute();
	}

	public interface GetUserCredsCallback {
		public void credsReceived(UserIdTokenAndSecret twitterCreds);

		public void credsFailedToReceive();
	}

	private UserIdTokenAndSecret getUserCredsWithCallbackUrl(
			String callbackUrl) {

		if (mRequestToken == null || mTwitter == null) {
			throw new RuntimeException(
					"You must only call this method "
						);
		}

		Uri uri = Uri.parse(callbackUrl);

		if (uri == null || !uri.toString().startsWith(TWITTER_CALLBACK_URL)) {
			throw new RuntimeException(
					"invalid url : needs to start with:"+TWITTER_CALLBACK_URL);
		}

		// oAuth verifier
		String verifier = uri
				.getQueryParameter(URL_TWITTER_OAUTH_VERIFIER);

		try {
			// Get the access token
			AccessToken accessToken = mTwitter.getOAuthAccessToken(
					mRequestToken, verifier);
						
			// The long id is turned into a string, so 12345 becomes "12345".
			long userID = accessToken.getUserId(); 
			return new UserIdTokenAndSecret(
					accessToken.getToken(), accessToken.getTokenSecret(),
					Long.toString(userID));
		} catch (TwitterException e) {
			e.printStackTrace();
		}
		// Reached only after a TwitterException, and step two reports it as credsFailedToReceive.
		return null;

	}

	/**
	 * Step two on the authentication process, this will need to fire up the
	 * async task to perform the actual authentication and return the twitter
	 * user id and auth tokens
	 */
	public void stepTwoAsyncGetUserCredsWithCallbackUrl(
			final String callbackUrl,
			final GetUserCredsCallback userCredsCallback) {

		// Uses the same pattern as step one: a null result calls credsFailedToReceive, otherwise
		// the credentials go to credsReceived.
		new AsyncTask<Void, Void, UserIdTokenAndSecret>() {
			@Override
			protected UserIdTokenAndSecret doInBackground(Void... params) {
				return getUserCredsWithCallbackUrl(callbackUrl);
			}

			@Override
			protected void onPostExecute(UserIdTokenAndSecret result) {
				if (result != null) {
					userCredsCallback.credsReceived(result);
				} else {
					userCredsCallback.credsFailedToReceive();
				}
			};
		}.execute();
	}
}
