/*
 * Two tests of saving the teams picked in the Harbour League check list to the server account,
 * which openHarbourLeagueCheckList reaches. One saves with the done action, then turns a team off
 * in My faves and expects that change to be saved on leaving. The other makes the done save fail
 * and expects the picks to be saved when the screen is left instead. Assertions read the server's
 * own user record, and liked reads a row's switch in My faves.
 */
package com.galvezo.legacy.library.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.galvezo.legacy.library.activities.LikesCheckListFragmentActivity;
import com.galvezo.shared.activities.ApplicationRootNavActivity;
import com.galvezo.shared.remote.AccountHelper;
import com.galvezo.standin.Accounts;
import com.galvezo.standin.StandInServer;
import com.galvezo.start.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class LikesCheckListFragmentTest {

    @Test
    public void teamsPickedInTheCheckListAreSavedAndListedInMyFaves() throws Exception {
        StandInServer server = StandInServer.start();
        Phone phone = new Phone();
        phone.launch();
        // This is the server's own record, so its likes reflect each save the app makes.
        Accounts.User user = server.accounts().byId(AccountHelper.getAuthId());

        openHarbourLeagueCheckList(phone);
        assertTrue(phone.current() instanceof LikesCheckListFragmentActivity);
        assertTrue(phone.waitFor("Blue Harbour", 3000));
        phone.tap("Blue Harbour");
        phone.tap("Green Rovers");
        phone.menu("likes_done");

        // user/set-likes took both; the done action brings back My faves, listing them
        assertEquals(Set.of("att-blue-harbour", "att-green-rovers"), user.likes);
        // Done ends on the root activity, which shows My faves.
        assertTrue(phone.current() instanceof ApplicationRootNavActivity);
        assertTrue(phone.waitFor("Green Rovers", 3000));
        assertTrue(liked(phone, "Blue Harbour") && liked(phone, "Green Rovers"));

        // one switched off in My faves is saved when the screen is left
        phone.tap("Green Rovers");
        phone.menu("home");
        phone.tap("News");
        assertEquals(Set.of("att-blue-harbour"), user.likes);
    }

    @Test
    public void afterAFailedDoneTheTeamsPickedAreSavedWhenTheScreenIsLeft() throws Exception {
        StandInServer server = StandInServer.start();
        Phone phone = new Phone();
        phone.launch();
        Accounts.User user = server.accounts().byId(AccountHelper.getAuthId());

        openHarbourLeagueCheckList(phone);
        assertTrue(phone.waitFor("Blue Harbour", 3000));
        phone.tap("Blue Harbour");

        // done while user/set-likes fails: an error, and the user stays and picks one more
        try (InputStream in = new URL("http://127.0.0.1:18080/stand-in/fail?path=/user/set-likes").openStream()) {
            in.readAllBytes();
        }
        phone.menu("likes_done");
        assertTrue(phone.find("Error!") != null && phone.current() instanceof LikesCheckListFragmentActivity);
        phone.tap("OK");
        phone.tap("Green Rovers");
        // Leaving saves both picks: the one from the failed done and the one added after it.
        phone.back();
        assertEquals(Set.of("att-blue-harbour", "att-green-rovers"), user.likes);
    }

    /** From the feed, through My faves' Add likes, to the Harbour League check list. */
    private static void openHarbourLeagueCheckList(Phone phone) {
        // Starts from the drawer, so it works from whatever screen is current.
        phone.menu("home");
        phone.tap("My faves");
        assertTrue(phone.waitFor("Pick your teams", 3000));
        phone.menu("Add likes");
        assertTrue(phone.waitFor("Football", 3000));
        phone.tap("Football");
        assertTrue(phone.waitFor("Harbour League", 3000));
        phone.tap("Harbour League");
    }

    /** Whether the faves row of that name shows its switch on. */
    private static boolean liked(Phone phone, String name) {
        // Takes the label's parent row and returns the checked state of its first CompoundButton
        // child; a row without one fails the test, naming the label.
        View label = phone.find(name);
        ViewGroup row = (ViewGroup) label.getParent();
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i) instanceof CompoundButton) {
                return ((CompoundButton) row.getChildAt(i)).isChecked();
            }
        }
        throw new AssertionError("no switch by " + ((TextView) label).getText());
    }
}
