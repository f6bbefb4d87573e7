/*
 * Covers Twitter sign-in and tweet actions through the app's screens against StandInServer. The
 * first test signs in from the hosted huddles tab and checks the saved OAuth token, secret and
 * user id against the server's account. It then retweets and replies to a feed tweet, and reads
 * the server's user timeline to find the reply. The second makes the token request fail once the
 * sign-in prompt is up and checks that the app returns to the feed with no token saved. The third
 * checks that the compose web intent keeps special characters in its text parameter.
 */
package com.galvezo.shared.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.util.SharedPreferencesUtil;
import com.galvezo.shared.remote.AccountHelper;
import com.galvezo.shared.remote.twitter.TwitterActionsHelper;
import com.galvezo.shared.remote.twitter.api.GetTwitterUserName;
import com.galvezo.standin.StandInServer;
import com.galvezo.start.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class TwitterAuthWebHostActivityTest {

    @Test
    public void twitterConnectAtTheHostedHuddleGateThenReplyToAFeedTweet() throws Exception {
        StandInServer server = StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Phone phone = new Phone();
        phone.launch();
        phone.menu("home");
        phone.tap("Huddles");
        phone.back(); // the private tab's Facebook prompt
        phone.tap("Hosted");
        // the stand-in's sign-in page redirects to the app's callback, which the web view's client takes
        phone.tap("login_twitter_but");
        // Reaching the hosted summary list shows the callback was handled and the gate dropped,
        // and the 5000 allows for the redirect round trip.
        assertTrue(phone.screen(), phone.waitFor("huddles_hosted_summary_list", 5000));
        // The empty-string defaults make a missing token or secret fail the same way as an empty
        // one.
        assertFalse(SharedPreferencesUtil.getPreferences().getString("PREF_TWITTER_OAUTH_TOKEN", "").isEmpty());
        assertFalse(SharedPreferencesUtil.getPreferences().getString("PREF_TWITTER_OAUTH_SECRET", "").isEmpty());
        String twitterId = SharedPreferencesUtil.getPreferences().getString("PREF_TWITTER_USER_ID", null);
        // The Twitter id saved on the device must equal the one the server linked to the app's
        // current account, which ties the sign-in to that account.
        assertEquals(twitterId, server.accounts().byId(AccountHelper.getAuthId()).twitterId);
        // Calling the request directly checks that the saved credentials work for the user lookup
        // outside any screen.
        assertEquals("standin_fan", new GetTwitterUserName().loadDataFromNetwork().userTwitterHandle);

        // the feed's tweet: retweet goes out as a web intent, reply through the reply screen
        phone.menu("home");
        phone.tap("News");
        scrollToTheTweet(phone);
        phone.find("news_row_retweet_but").performClick();
        // The retweet leaves the app, so it is read back as the next started activity: a VIEW
        // intent whose tweet_id parameter carries the feed tweet's id.
        Intent retweet = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, retweet.getAction());
        assertEquals("7002", retweet.getData().getQueryParameter("tweet_id"));

        phone.tap("news_row_tweet_reply");
        assertTrue(phone.current() instanceof TweetReplyActivity);
        // The reply screen shows the handle of the tweet's author.
        assertNotNull(phone.find("@harbourtalk"));
        // System.nanoTime() makes the text unique, so the timeline search below can't match a
        // reply from an earlier run.
        String text = "@harbourtalk what a finish " + System.nanoTime();
        phone.type("tweet_reply_text", text);
        phone.tap("tweet_reply_send");
        // settle gives the send time to complete before the toast and the closed screen are
        // checked.
        phone.settle(500);
        assertEquals("Reply sent", ShadowToast.getTextOfLatestToast());
        assertFalse(phone.current() instanceof TweetReplyActivity);
        String timeline;
        // The timeline is read over HTTP straight from the server, so the check covers what was
        // posted rather than what the app shows. The substring match works because the reply text
        // holds nothing that JSON would escape.
        try (InputStream in = new URL("http://127.0.0.1:18080/twitter/1.1/statuses/user_timeline.json").openStream()) {
            timeline = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(timeline, timeline.contains("\"text\":\"" + text + "\""));
        assertTrue(timeline, timeline.contains("\"in_reply_to_status_id_str\":\"7002\""));
    }

    @Test
    public void replyingWithoutTwitterOffersTheSignInAndAFailedSignInReturnsToTheFeed() throws Exception {
        StandInServer.start();
        Phone phone = new Phone();
        phone.launch();
        scrollToTheTweet(phone);
        phone.tap("news_row_tweet_reply");
        // Without Twitter credentials the reply tap shows the connect prompt instead of the reply
        // screen.
        assertTrue(phone.screen(), phone.waitFor("You need to be connected to Twitter to perform this action", 1000));

        // Hitting the fail endpoint before Connect makes the server fail the request_token path,
        // so the sign-in breaks at its first step.
        try (InputStream in = new URL("http://127.0.0.1:18080/stand-in/fail?path=/twitter/oauth/request_token").openStream()) {
            in.readAllBytes();
        }
        phone.tap("Connect");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.twitter_auth_failed), ShadowToast.getTextOfLatestToast());
        // A failed sign-in must leave the stub connection in place with no token key stored at
        // all, not even an empty one.
        assertTrue(phone.current() instanceof ApplicationRootNavActivity);
        assertFalse(SharedPreferencesUtil.getPreferences().contains("PREF_TWITTER_OAUTH_TOKEN"));
        assertTrue(AccountHelper.isConnectedViaStub());
    }

    /**
     * Scrolls the main list up to five times until a tweet row's reply button exists; if none
     * shows up, the loop ends quietly and the caller's next tap or find is what fails.
     */
    private static void scrollToTheTweet(Phone phone) {
        for (int i = 0; phone.find("news_row_tweet_reply") == null && i < 5; i++) {
            phone.scroll("");
        }
    }

    @Test
    public void aComposedTweetKeepsItsAmpersandsHashesAndSpaces() {
        // A bare Activity is enough here, since only the intent it starts is inspected.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The text mixes ampersands, a hash and spaces with a URL that has its own query, so any
        // part left unencoded would split or cut the text when getQueryParameter decodes it.
        String text = "Derby & #Cup tonight http://example.com/v?id=1&t=2";
        TwitterActionsHelper.fireComposeWebIntent(activity, text, null);
        assertEquals(text, shadowOf(activity).getNextStartedActivity().getData().getQueryParameter("text"));
    }
}
