package com.galvezo.shared.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.galvezo.standin.StandInServer;
import com.galvezo.start.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GalvezoRegisterActivityTest {

    @Test
    public void fieldsTheFormRefusesStopItBeforeAnyCall() throws Exception {
        StandInServer server = StandInServer.start();
        Phone phone = new Phone();
        phone.start(new Intent(RuntimeEnvironment.getApplication(), GalvezoRegisterActivity.class));
        String email = "refused" + System.nanoTime() + "@example.com";

        phone.type("reg_first_name", " R ");
        phone.type("reg_last_name", "Reyes");
        phone.type("reg_email", email);
        phone.type("reg_password", "kickoff99");
        phone.tap("reg_register_but");
        assertTrue(phone.screen(), phone.waitFor("Please enter a first name", 1000));
        phone.tap("OK");

        phone.type("reg_first_name", "Rita");
        phone.type("reg_password", "kickoffkickoff");
        phone.tap("reg_register_but");
        assertTrue(phone.screen(), phone.waitFor("Please enter a valid password (at least 8 characters with a mix of letters and numbers)", 1000));
        phone.tap("OK");

        // nothing was sent: no progress, no account, still on the form
        assertFalse(phone.screen().contains("Registering..."));
        assertNull(server.accounts().byEmail(email));
        assertTrue(phone.current() instanceof GalvezoRegisterActivity);

        // the login form applies the same password rule
        phone.start(new Intent(RuntimeEnvironment.getApplication(), GalvezoLoginActivity.class));
        phone.type("reg_email", "anna@example.com");
        phone.type("reg_password", "12345678");
        phone.tap("reg_login_but");
        assertTrue(phone.screen(), phone.waitFor("Please enter a valid password (at least 8 characters with a mix of letters and numbers)", 1000));
        assertFalse(phone.screen().contains("Logging in..."));
    }

    @Test
    public void namesWithSpacesAndAPasswordWithPlusAndAmpersandRegister() throws Exception {
        StandInServer server = StandInServer.start();
        Phone phone = new Phone();
        phone.start(new Intent(RuntimeEnvironment.getApplication(), GalvezoRegisterActivity.class));
        String email = "mary+cup" + System.nanoTime() + "@example.com";
        String[][] form = {{"reg_first_name", "Mary Ann"}, {"reg_last_name", "van Dijk"}, {"reg_email", email}, {"reg_password", "kick+off&1"}};
        for (String[] field : form) {
            phone.type(field[0], field[1]);
        }
        phone.tap("reg_register_but");
        phone.settle(1000);
        com.galvezo.standin.Accounts.User user = server.accounts().byEmail(email);
        org.junit.Assert.assertNotNull(phone.screen(), user);
        org.junit.Assert.assertEquals("Mary Ann van Dijk", user.name);
        org.junit.Assert.assertEquals("kick+off&1", user.password);
    }
}
