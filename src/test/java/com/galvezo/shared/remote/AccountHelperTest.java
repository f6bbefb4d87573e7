package com.galvezo.shared.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.galvezo.legacy.library.util.SharedPreferencesUtil;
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

@RunWith(RobolectricTestRunner.class)
public class AccountHelperTest {

    @Test
    public void logOutClearsTheAccount() throws Exception {
        StandInServer server = StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Phone phone = new Phone();
        phone.launch();
        phone.start(new Intent(app, GalvezoLoginActivity.class));
        phone.type("reg_email", "anna@example.com");
        phone.type("reg_password", "goal1234");
        phone.tap("reg_login_but");
        Accounts.User anna = server.accounts().byEmail("anna@example.com");
        assertEquals(anna.id, SharedPreferencesUtil.getPreferences().getString("AUTH_ID", null));
        assertNotNull(GcmHelper.getGcmIdRegWithGalvezoForCurrentUser());

        phone.start(new Intent(app, SettingsActivity.class));
        phone.tap("Logout of Galvezo");
        phone.waitFor("Terms and conditions", 2000);

        // a new stand-alone account replaces the registered one
        String authId = SharedPreferencesUtil.getPreferences().getString("AUTH_ID", null);
        assertNotEquals(anna.id, authId);
        assertEquals(server.accounts().byId(authId).token, AccountHelper.getAuthToken());
        assertFalse(AccountHelper.isConnectedViaRegisteredGalvezo());
        assertTrue(AccountHelper.isConnectedViaStub());
        assertNull(GcmHelper.getGcmIdRegWithGalvezoForCurrentUser());
        assertNull("the logout button goes with the account", phone.find("Logout of Galvezo"));
        assertFalse(phone.screen().contains("Logging out"));
    }
}
