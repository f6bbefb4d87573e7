/*
 * Checks Google Plus sign-in against a server started in each test: from the hosted huddle gate,
 * where the server account gets a Google Plus id and its token is stored, and across a recreation
 * of the sign-in screen. In the second test, the screen must still finish and leave the account
 * linked.
 */
package com.galvezo.shared.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galvezo.shared.remote.AccountHelper;
import com.galvezo.shared.remote.gplus.GPlusHelper;
import com.galvezo.standin.Accounts;
import com.galvezo.standin.StandInServer;
import com.galvezo.start.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GooglePlusAuthActivityTest {

    @Test
    public void googlePlusSignInAtTheHostedHuddleGate() throws Exception {
        StandInServer server = StandInServer.start();
        Phone phone = new Phone();
        phone.launch();
        phone.menu("home");
        phone.tap("Huddles");
        phone.back(); // the private tab's Facebook prompt
        phone.tap("Hosted");
        // No further taps follow, so the rest of the sign-in runs without user input until the
        // hosted list shows.
        phone.tap("login_google_plus_but");

        assertTrue(phone.screen(), phone.waitFor("huddles_hosted_summary_list", 5000));
        assertTrue(phone.current() instanceof ApplicationRootNavActivity);
        Accounts.User user = server.accounts().byId(AccountHelper.getAuthId());
        assertNotNull(user.gplusId);
        assertEquals(user.token, AccountHelper.getAuthToken());
        assertTrue(GPlusHelper.hasUserAssociatedGPlusAccountWithGalvezo());
        assertTrue(AccountHelper.isConnectedWithFullAccount());
    }

    @Test
    public void aRotationWhileSigningInStillSignsIn() throws Exception {
        StandInServer.start();
        new Phone();
        // The sign-in screen is driven directly through an ActivityController, moved through
        // create, start and resume.
        ActivityController<GooglePlusAuthActivity> controller = Robolectric.buildActivity(GooglePlusAuthActivity.class)
                .create().start().resume();
        // recreate destroys and rebuilds the activity as a configuration change such as a rotation
        // does.
        controller.recreate();
        // Up to 100 rounds each advance the main looper by 100 ms and sleep 100 ms of real time,
        // so background work can finish; about 10 seconds at most.
        for (int i = 0; i < 100 && !controller.get().isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertTrue(controller.get().isFinishing());
        assertTrue(GPlusHelper.hasUserAssociatedGPlusAccountWithGalvezo());
    }
}
