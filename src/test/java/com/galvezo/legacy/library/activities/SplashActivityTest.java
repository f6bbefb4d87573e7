package com.galvezo.legacy.library.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.facebook.Session;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.shared.activities.ApplicationRootNavActivity;
import com.galvezo.shared.remote.AccountHelper;
import com.galvezo.shared.remote.webapi.galvezo.requests.AppConfigCall;
import com.galvezo.standin.Accounts;
import com.galvezo.standin.StandInServer;
import com.galvezo.start.Phone;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private StandInServer mServer;

    @Before
    public void setUp() throws Exception {
        // Each test starts the server, and its accounts are checked against what the app saved.
        mServer = StandInServer.start();
    }

    /** Receives the app config that the main feed fetches when it is opened from the splash. */
    public static class ConfigListener {
        public volatile AppConfigCall.Response received;

        public void onEvent(AppConfigCall.Response response) {
            received = response;
        }
    }

    @Test
    public void launchAuthenticatesWithTheServerAndOpensTheMainScreen() {
        ConfigListener config = new ConfigListener();
        // The listener is registered before launch so that a config response posted during
        // start-up is not missed. It is unregistered in finally so that it does not stay on the
        // shared default bus.
        EventBus.getDefault().register(config);
        try {
            Phone phone = new Phone();
            phone.launch();
            assertTrue(phone.waitFor("Red Lions sign a new striker", 5000));
            assertTrue(phone.current() instanceof ApplicationRootNavActivity);

            // The id and token saved are a user's of the server.
            Accounts.User user = mServer.accounts().byId(AccountHelper.getAuthId());
            assertNotNull(user);
            assertEquals(user.token, AccountHelper.getAuthToken());
            // The main screen, opened from the splash, fetched the app config.
            for (int i = 0; i < 30 && config.received == null; i++) {
                phone.settle(100);
            }
            assertNotNull(config.received);

            phone.back();
            // Going back from the main screen closes it, leaving no current activity.
            assertTrue(phone.current() == null);

            // The next start of an older install, signed in with Facebook: the saved account is
            // kept and asked whether it has likes, the saved Facebook token opens the session,
            // and the friends list is fetched once.
            user.likes.add("att-red-lions");
            user.fbId = "fb-t1-" + user.id;
            user.friends.add("u-ben");
            // commit() writes synchronously, so the preferences are in place before the next
            // launch reads them.
            shared().edit().putString("PRE_FB_ID", user.fbId).putString("FB_ACCESS_TOKEN", "legacy-fb-token").commit();
            // With no active session, the one checked below can only have been opened from the
            // saved token.
            Session.setActiveSession(null);
            Phone again = new Phone();
            again.launch();
            assertTrue(again.waitFor("Red Lions sign a new striker", 5000));
            assertTrue(again.current() instanceof ApplicationRootNavActivity);
            assertEquals(user.id, AccountHelper.getAuthId());
            assertTrue(shared().getBoolean("HasLikes", false));
            assertTrue(again.find("main_list_custom_tab_feed").isSelected());
            assertEquals("legacy-fb-token", Session.getActiveSession().getAccessToken());
            // Once the token has opened the session, its preference is removed.
            assertFalse(shared().contains("FB_ACCESS_TOKEN"));
            assertTrue(shared().getString("PREF_GALVEZO_FRIENDS_RAW_JSON", "").contains("Ben Ortiz"));
            again.back();
        } finally {
            EventBus.getDefault().unregister(config);
            Session.setActiveSession(null);
        }
    }

    @Test
    public void splashOffersRetryWhenOfflineOrTheServerCannotBeReached() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network info and the API URL are kept so that each can be put back later in the
        // test.
        NetworkInfo network = cm.getActiveNetworkInfo();
        String apiUrl = AppController.getInstance().getApiUrl();

        // Offline: the no-network dialog, whose Retry starts over once the network is back.
        shadowOf(cm).setActiveNetworkInfo(null);
        Phone phone = new Phone();
        phone.launch();
        assertTrue(phone.waitFor("No network connection. Please check your connection and try again.", 2000));
        assertTrue(phone.current() instanceof SplashActivity);
        shadowOf(cm).setActiveNetworkInfo(network);

        // Online, but the server does not answer: the auth error dialog, whose Retry asks again.
        AppController.getInstance().setApiUrl("http://127.0.0.1:1");
        phone.tap("Retry");
        assertTrue(phone.waitFor("Failed to contact server. Please check your connection", 3000));
        assertTrue(phone.current() instanceof SplashActivity);
        // A failed auth saves no id or token.
        assertFalse(AccountHelper.hasAuthParams());

        AppController.getInstance().setApiUrl(apiUrl);
        phone.tap("Retry");
        assertTrue(phone.waitFor("Red Lions sign a new striker", 5000));
        assertTrue(phone.current() instanceof ApplicationRootNavActivity);
        assertNotNull(mServer.accounts().byId(AccountHelper.getAuthId()));
    }

    private static android.content.SharedPreferences shared() {
        return android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }
}
