/*
 * Opens the settings from the feed as a user with no registered login, and checks the version
 * line, the Facebook connect row and the absent logout row. It then opens the terms page and
 * confirms its web view loaded SettingsFragment.TERMS_URL. After going back with home, it checks
 * that the feedback row starts a VIEW intent with a mailto address and a subject naming the app
 * version.
 */
package com.galvezo.shared.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.shared.activities.SettingsActivity;
import com.galvezo.shared.activities.UrlActivity;
import com.galvezo.standin.StandInServer;
import com.galvezo.start.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    @Test
    public void settingsShowTheTermsAndBuildTheFeedbackMail() throws Exception {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Phone phone = new Phone();

        phone.launch();
        phone.tap("Settings"); // the feed's welcome row links to the settings
        assertTrue(phone.current() instanceof SettingsActivity);
        assertNotNull(phone.find("Galvezo 1.0"));
        assertNotNull(phone.find("settings_fb_connect"));

        // Before any registered login there is no logout row to show.
        assertNull(phone.find("settings_logout"));

        phone.tap("Terms and conditions");
        assertTrue(phone.current() instanceof UrlActivity);
        // The web view is the first child of the fragment holder, and its Robolectric shadow
        // records the last URL loaded without fetching it.
        WebView web = (WebView) ((ViewGroup) phone.current().findViewById(R.id.url_fragment_holder)).getChildAt(0);
        assertEquals(SettingsFragment.TERMS_URL, shadowOf(web).getLastLoadedUrl());
        // Home from the URL screen goes back to the settings screen, not to the main screen.
        phone.menu("home");
        assertTrue(phone.current() instanceof SettingsActivity);

        // Robolectric records the started activity on the application's shadow instead of
        // launching a mail app, so the intent can be read back just after the click.
        phone.find("settings_feedback").performClick();
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals("android.intent.action.VIEW", mail.getAction());
        assertEquals("mailto:feedback@mail.example", mail.getDataString());
        assertEquals("Feedback for Galvezo Android version 1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
