package com.galvezo.shared.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.galvezo.standin.StandInServer;
import com.galvezo.start.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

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
    public void aPickedPhotoGoesWithTheRegistrationAndOneWithoutARowIsRefused() throws Exception {
        StandInServer server = StandInServer.start();
        Phone phone = new Phone();
        Application app = RuntimeEnvironment.getApplication();
        Activity form = phone.start(new Intent(app, GalvezoRegisterActivity.class));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        // the media store has no row for the picked image
        pickPhoto(phone, form, Uri.parse("content://media/external/images/media/404"));
        assertEquals("Not possible to access image", ShadowToast.getTextOfLatestToast());

        // a gallery app's own image, already 150 pixels square
        Uri picked = Uri.parse("content://com.example.gallery/photos/7");
        BufferedImage image = new BufferedImage(150, 150, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        pickPhoto(phone, form, picked);

        String email = "photo" + System.nanoTime() + "@example.com";
        phone.type("reg_first_name", "Pia");
        phone.type("reg_last_name", "Moss");
        phone.type("reg_email", email);
        phone.type("reg_password", "kickoff99");
        phone.tap("reg_register_but");
        for (int i = 0; i < 25 && !form.isFinishing(); i++) {
            phone.settle(200);
        }
        assertTrue(phone.screen(), form.isFinishing());
        assertNotNull(server.accounts().byEmail(email).avatar);
    }

    private static void pickPhoto(Phone phone, Activity form, Uri photo) {
        phone.tap("reg_photo_wrapper");
        Intent chooser = shadowOf(form).getNextStartedActivityForResult().intent;
        shadowOf(form).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo));
        phone.settle(200);
    }

    @Test
    public void aRefusedRegistrationIsNotReportedAgainOnReturn() throws Exception {
        StandInServer.start();
        Phone phone = new Phone();
        phone.start(new Intent(RuntimeEnvironment.getApplication(), GalvezoRegisterActivity.class));
        phone.type("reg_first_name", "Anna");
        phone.type("reg_last_name", "Fielding");
        phone.type("reg_email", "anna@example.com");
        phone.type("reg_password", "kickoff99");
        phone.tap("reg_register_but");
        assertTrue(phone.screen(), phone.waitFor("OK", 5000));
        phone.tap("OK");

        // away to another screen and back
        phone.start(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
        phone.back();
        assertTrue(phone.current() instanceof GalvezoRegisterActivity);
        phone.settle(1000);
        assertNull(phone.screen(), phone.find("OK"));
    }
}
