/*
 * Checks the register form through Phone against a server started in each test. The tests cover
 * fields the form refuses before it sends anything, photos picked through a media-store uri or
 * another app's uri, a refused registration whose error does not come back on return, and names
 * with spaces and a password with plus and ampersand. MediaImages is a content provider registered
 * under the "media" authority so picked media uris resolve to a file the test wrote. submitForm is
 * also used by the login test to fill and send the form.
 */
package com.galvezo.shared.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.galvezo.standin.Accounts;
import com.galvezo.standin.StandInServer;
import com.galvezo.start.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class GalvezoRegisterActivityTest {

    @Test
    public void fieldsTheFormRefusesStopItBeforeAnyCall() throws Exception {
        StandInServer server = StandInServer.start();
        Phone phone = new Phone();
        phone.start(new Intent(RuntimeEnvironment.getApplication(), GalvezoRegisterActivity.class));
        String email = "refused" + System.nanoTime() + "@example.com";

        // A first name of one letter between blanks is refused with the first-name message.
        phone.type("reg_first_name", " R ");
        phone.type("reg_last_name", "Reyes");
        phone.type("reg_email", email);
        phone.type("reg_password", "kickoff99");
        phone.tap("reg_register_but");
        assertTrue(phone.screen(), phone.waitFor("Please enter a first name", 1000));
        phone.tap("OK");

        phone.type("reg_first_name", "Rita");
        // "kickoffkickoff" is 14 letters with no digit, so it is refused even though it is long
        // enough.
        phone.type("reg_password", "kickoffkickoff");
        phone.tap("reg_register_but");
        assertTrue(phone.screen(), phone.waitFor("Please enter a valid password (at least 8 characters with a mix of letters and numbers)", 1000));
        phone.tap("OK");

        // nothing was sent: no progress, no account, still on the form
        assertFalse(phone.screen().contains("Registering..."));
        // No account exists on the server for this run's unique email.
        assertNull(server.accounts().byEmail(email));
        assertTrue(phone.current() instanceof GalvezoRegisterActivity);

        // the login form applies the same password rule
        phone.start(new Intent(RuntimeEnvironment.getApplication(), GalvezoLoginActivity.class));
        phone.type("reg_email", "anna@example.com");
        // "12345678" is eight digits with no letter, so the login form refuses it the same way.
        phone.type("reg_password", "12345678");
        phone.tap("reg_login_but");
        assertTrue(phone.screen(), phone.waitFor("Please enter a valid password (at least 8 characters with a mix of letters and numbers)", 1000));
        assertFalse(phone.screen().contains("Logging in..."));
    }

    @Test
    public void pickedPhotosArePreviewedAndUploadedAndOneWithoutARowIsRefused() throws Exception {
        StandInServer server = StandInServer.start();
        Phone phone = new Phone();
        Application app = RuntimeEnvironment.getApplication();
        // A 150 by 150 PNG on disk is the file the media store row for image 7 points to.
        File square = File.createTempFile("square", ".png");
        ImageIO.write(new BufferedImage(150, 150, BufferedImage.TYPE_INT_RGB), "png", square);
        // The static path must be set before the provider answers its first query, since the
        // provider reads it from there.
        MediaImages.sPhotoPath = square.getPath();
        Robolectric.setupContentProvider(MediaImages.class, "media");
        Activity form = phone.start(new Intent(app, GalvezoRegisterActivity.class));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        // the media store has no row for one image, and a 150 pixel square photo for another
        pickPhoto(phone, form, Uri.parse("content://media/external/images/media/404"));
        assertEquals("Not possible to access image", ShadowToast.getTextOfLatestToast());
        pickPhoto(phone, form, Uri.parse("content://media/external/images/media/7"));
        ImageView preview = (ImageView) phone.find("register_image_photo");
        // The preview's bitmap for image 7 is still in use, not recycled.
        assertFalse(((BitmapDrawable) preview.getDrawable()).getBitmap().isRecycled());

        // a gallery app's own image goes with the registration
        Uri picked = Uri.parse("content://com.example.gallery/photos/7");
        // This authority has no provider; registerInputStream makes the content resolver open the
        // square file's bytes for this uri.
        shadowOf(app.getContentResolver()).registerInputStream(picked, new FileInputStream(square));
        pickPhoto(phone, form, picked);
        String email = "photo" + System.nanoTime() + "@example.com";
        submitForm(phone, "Pia", "Moss", email, "kickoff99");
        // Polls at most 25 times with 200 ms settles, about 5 seconds, stopping once the form is
        // finishing.
        for (int i = 0; i < 25 && !form.isFinishing(); i++) {
            phone.settle(200);
        }
        assertTrue(phone.screen(), form.isFinishing());
        // The account made from this form carries an avatar, so the picked photo was uploaded with
        // it.
        assertNotNull(server.accounts().byEmail(email).avatar);
    }

    /** Fills the register form shown and taps Register. */
    static void submitForm(Phone phone, String firstName, String lastName, String email, String password) {
        phone.type("reg_first_name", firstName);
        phone.type("reg_last_name", lastName);
        phone.type("reg_email", email);
        phone.type("reg_password", password);
        phone.tap("reg_register_but");
    }

    /**
     * Each pick taps the photo area, takes the intent the form started for a result and answers it
     * with RESULT_OK and the given uri; the 200 ms settle lets the form handle that result before
     * the next step.
     */
    private static void pickPhoto(Phone phone, Activity form, Uri photo) {
        phone.tap("reg_photo_wrapper");
        Intent chooser = shadowOf(form).getNextStartedActivityForResult().intent;
        shadowOf(form).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo));
        phone.settle(200);
    }

    /** The media store's images: a row with the file of image 7, none for any other. */
    public static class MediaImages extends ContentProvider {
        /**
         * Static so the test can set the photo path without a reference to the provider instance
         * Robolectric creates.
         */
        static String sPhotoPath;

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The cursor has one column, MediaStore DATA; for .../media/7 it holds one row with
            // sPhotoPath, for .../media/404 or any other last segment it holds no rows.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            if ("7".equals(uri.getLastPathSegment())) {
                cursor.addRow(new Object[]{sPhotoPath});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every uri is reported as image/png.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Inserts, deletes and updates are not supported here: they return null or zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void aRefusedRegistrationIsNotReportedAgainOnReturn() throws Exception {
        StandInServer.start();
        Phone phone = new Phone();
        phone.start(new Intent(RuntimeEnvironment.getApplication(), GalvezoRegisterActivity.class));
        submitForm(phone, "Anna", "Fielding", "anna@example.com", "kickoff99");
        assertTrue(phone.screen(), phone.waitFor("OK", 5000));
        phone.tap("OK");

        // away to another screen and back
        phone.start(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
        phone.back();
        assertTrue(phone.current() instanceof GalvezoRegisterActivity);
        phone.settle(1000);
        assertNull(phone.screen(), phone.find("OK"));
    }

    @Test
    public void namesWithSpacesAndAPasswordWithPlusAndAmpersandRegister() throws Exception {
        StandInServer server = StandInServer.start();
        Phone phone = new Phone();
        phone.start(new Intent(RuntimeEnvironment.getApplication(), GalvezoRegisterActivity.class));
        String email = "mary+cup" + System.nanoTime() + "@example.com";
        // The names hold spaces and the password a plus and an ampersand; the server must store
        // the joined name "Mary Ann van Dijk" and the password unchanged.
        submitForm(phone, "Mary Ann", "van Dijk", email, "kick+off&1");
        phone.settle(1000);
        Accounts.User user = server.accounts().byEmail(email);
        assertNotNull(phone.screen(), user);
        assertEquals("Mary Ann van Dijk", user.name);
        assertEquals("kick+off&1", user.password);
    }
}
