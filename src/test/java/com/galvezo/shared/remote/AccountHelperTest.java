/*
 * Exercises logout from the settings screen after an email login done by logInAsAnna. A successful
 * logout must replace the registered account with a new stub account whose token matches the
 * server's record, clear the GCM registration and remove the logout row. With no active network,
 * logout must show the no-network toast and keep the account, its token and its GCM id. When the
 * server refuses the auth/application call, it must show the error toast and keep the registered
 * account.
 */
package com.galvezo.shared.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.util.SharedPreferencesUtil;
import com.galvezo.shared.EventTestKit;
import com.galvezo.shared.activities.GalvezoLoginActivity;
import com.galvezo.shared.activities.SettingsActivity;
import com.galvezo.shared.remote.gcm.GcmHelper;
import com.galvezo.standin.Accounts;
import com.galvezo.standin.StandInServer;
import com.galvezo.start.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountHelperTest {

    /**
     * JUnit makes a new test instance per test, so this field reads the application Robolectric
     * set up for that test.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void logOutClearsTheAccount() throws Exception {
        StandInServer server = StandInServer.start();
        Phone phone = new Phone();
        Accounts.User anna = logInAsAnna(phone);
        // The login must have registered a GCM id, so the later null check shows it was cleared
        // rather than never set.
        assertNotNull(GcmHelper.getGcmIdRegWithGalvezoForCurrentUser());

        phone.start(new Intent(mApp, SettingsActivity.class));
        phone.tap("Logout of Galvezo");

        // a new stand-alone account replaces the registered one
        String authId = SharedPreferencesUtil.getPreferences().getString("AUTH_ID", null);
        assertNotEquals(anna.id, authId);
        assertEquals(server.accounts().byId(authId).token, AccountHelper.getAuthToken());
        assertFalse(AccountHelper.isConnectedViaRegisteredGalvezo());
        assertTrue(AccountHelper.isConnectedViaStub());
        assertNull(GcmHelper.getGcmIdRegWithGalvezoForCurrentUser());
        assertNull("the logout button goes with the account", phone.find("Logout of Galvezo"));
        // No leftover logging-out text means the progress shown during logout was removed.
        assertFalse(phone.screen().contains("Logging out"));
    }

    @Test
    public void aLogoutWhileOfflineKeepsTheAccount() throws Exception {
        StandInServer.start();
        Phone phone = new Phone();
        Accounts.User anna = logInAsAnna(phone);
        phone.start(new Intent(mApp, SettingsActivity.class));
        ConnectivityManager connectivity = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection, so the logout is refused with the
        // no-network toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        phone.tap("Logout of Galvezo");

        assertEquals(mApp.getString(R.string.no_network_toast_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(anna.id, AccountHelper.getAuthId());
        assertEquals(anna.token, AccountHelper.getAuthToken());
        assertTrue(AccountHelper.isConnectedViaRegisteredGalvezo());
        assertNotNull(GcmHelper.getGcmIdRegWithGalvezoForCurrentUser());
        assertNotNull(phone.find("Logout of Galvezo"));
        assertFalse(phone.screen().contains("Logging out"));
    }

    @Test
    public void aLogoutTheServerRefusesKeepsTheAccount() throws Exception {
        StandInServer.start();
        Phone phone = new Phone();
        Accounts.User anna = logInAsAnna(phone);
        phone.start(new Intent(mApp, SettingsActivity.class));
        // times=1 makes the auth/application path fail once, which is the request the logout
        // sends.
        EventTestKit.get("/stand-in/fail?path=/auth/application&times=1");
        phone.tap("Logout of Galvezo");
        // settle lets the failed reply arrive before the toast is read.
        phone.settle(500);

        assertEquals(mApp.getString(R.string.logout_error_toast_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(anna.id, AccountHelper.getAuthId());
        assertTrue(AccountHelper.isConnectedViaRegisteredGalvezo());
    }

    /**
     * Logs in through the login screen with an email and password the server knows, then reads
     * that account back from the server. The id check stops the test here if the login failed,
     * before any logout step runs.
     */
    private Accounts.User logInAsAnna(Phone phone) throws Exception {
        phone.launch();
        phone.start(new Intent(mApp, GalvezoLoginActivity.class));
        phone.type("reg_email", "anna@example.com");
        phone.type("reg_password", "goal1234");
        phone.tap("reg_login_but");
        Accounts.User anna = StandInServer.start().accounts().byEmail("anna@example.com");
        assertEquals(anna.id, AccountHelper.getAuthId());
        return anna;
    }
}
