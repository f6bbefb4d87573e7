/*
 * Drives the app through Robolectric as a user would, using Phone against a server started in each
 * test, and checks that registering and logging in from the hosted huddle gate store the server's
 * account id and token in shared preferences. The first test registers with a photo picked from
 * the gallery, then logs in as another existing account, first with a wrong password and then with
 * the right one. The second test logs in with an email and password that hold characters with a
 * special meaning in URL-encoded text. Each test starts the server, then builds a Phone and
 * launches or starts a screen.
 */
package com.galvezo.shared.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.galvezo.legacy.library.util.SharedPreferencesUtil;
import com.galvezo.shared.remote.AccountHelper;
import com.galvezo.shared.remote.gcm.GcmHelper;
import com.galvezo.standin.Accounts;
import com.galvezo.standin.StandInServer;
import com.galvezo.start.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class GalvezoLoginActivityTest {

    @Test
    public void registerThroughTheHostedHuddleGateThenLogIn() throws Exception {
        StandInServer server = StandInServer.start();
        Phone phone = new Phone();
        phone.launch();
        // the app's own stand-alone account registers no device for push messages
        assertTrue(server.accounts().byId(AccountHelper.getAuthId()).devices.isEmpty());
        phone.menu("home");
        phone.tap("Huddles");
        phone.back(); // the private tab's Facebook prompt
        phone.tap("Hosted");
        phone.tap("login_register_but");

        // a photo picked from the gallery goes up with the form
        Activity register = phone.current();
        // External storage is marked as mounted before the photo area is tapped, so the register
        // screen sees mounted storage when it starts the picker.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        phone.tap("reg_photo_wrapper");
        // Takes the intent the register screen started for a result, so the answer below is
        // delivered against that same request.
        Intent picker = shadowOf(register).getNextStartedActivityForResult().intent;
        // A real 4 by 4 RGB PNG is written to a temp file so the picked uri points to an image
        // that can be decoded; deleteOnExit removes it when the JVM exits.
        File photo = File.createTempFile("photo", ".png");
        photo.deleteOnExit();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", photo);
        // Answers the picker with RESULT_OK and the file uri as data, as a gallery app would.
        shadowOf(register).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // System.nanoTime in the address gives each run a fresh email, so byEmail finds this
        // registration and not an earlier one.
        String email = "reg" + System.nanoTime() + "@example.com";
        GalvezoRegisterActivityTest.submitForm(phone, "Rita", "Reyes", email, "kickoff99");

        // the gate lets the registered user into the hosted huddles
        assertTrue(phone.screen(), phone.waitFor("huddles_hosted_summary_list", 5000));
        Accounts.User user = server.accounts().byEmail(email);
        assertEquals("Rita Reyes", user.name);
        assertNotNull("the photo reached the server", user.avatar);
        assertEquals(user.id, SharedPreferencesUtil.getPreferences().getString("AUTH_ID", null));
        assertEquals(user.token, SharedPreferencesUtil.getPreferences().getString("AUTH_TOKEN", null));
        // the full account registers its device for push messages
        phone.settle(500);
        assertTrue(user.devices.contains(GcmHelper.getGcmRegId()));

        // log in (as the login gate starts it): a wrong password is refused and changes nothing
        phone.start(new Intent(RuntimeEnvironment.getApplication(), GalvezoLoginActivity.class));
        phone.type("reg_email", "anna@example.com");
        phone.type("reg_password", "wrong1234");
        phone.tap("reg_login_but");
        assertTrue(phone.screen(), phone.waitFor("Error with login, please try again (Invalid email or password)", 3000));
        // The refused login leaves AUTH_ID as the registered user's id.
        assertEquals(user.id, SharedPreferencesUtil.getPreferences().getString("AUTH_ID", null));
        phone.tap("OK");

        // Only the password is typed again; the email typed before the error stays in its field.
        phone.type("reg_password", "goal1234");
        phone.tap("reg_login_but");
        phone.settle(500);
        Accounts.User anna = server.accounts().byEmail("anna@example.com");
        assertEquals(anna.id, SharedPreferencesUtil.getPreferences().getString("AUTH_ID", null));
        assertEquals(anna.token, SharedPreferencesUtil.getPreferences().getString("AUTH_TOKEN", null));
        assertTrue(phone.current() instanceof ApplicationRootNavActivity);
        assertNull(phone.find("reg_login_but"));
    }

    @Test
    public void credentialsWithPlusAmpersandAndHashLogIn() throws Exception {
        StandInServer server = StandInServer.start();
        // The account is created on the server and its email and password set directly; in
        // URL-encoded text a plus reads as a space, an ampersand splits fields and a hash starts a
        // fragment, so these values only match if the app encodes them.
        Accounts.User user = server.accounts().create();
        user.email = "fan+cup" + System.nanoTime() + "@example.com";
        user.password = "goal+1&2#cup";
        Phone phone = new Phone();
        phone.start(new Intent(RuntimeEnvironment.getApplication(), GalvezoLoginActivity.class));
        phone.type("reg_email", user.email);
        phone.type("reg_password", user.password);
        phone.tap("reg_login_but");
        phone.settle(500);
        // Success is judged only by AUTH_ID holding the new account's id after 500 ms.
        assertEquals(phone.screen(), user.id, SharedPreferencesUtil.getPreferences().getString("AUTH_ID", null));
    }
}
