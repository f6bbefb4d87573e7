/*
 * Checks two ways the root activity opens a menu item: tapping a drawer row, and starting the
 * activity with an intent whose extra holds the item's menu index. Each is judged by a text the
 * screen loads and by the action bar title, which title reads.
 */
package com.galvezo.shared.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.ActionBarActivity;

import com.galvezo.legacy.library.util.AppController;
import com.galvezo.shared.ui.nav.FragmentFactory;
import com.galvezo.standin.StandInServer;
import com.galvezo.start.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApplicationRootNavActivityTest {

    @Test
    public void drawerRowAndStartIntentExtraOpenTheirMenuItem() throws Exception {
        StandInServer.start();
        Phone phone = new Phone();
        phone.launch();
        assertTrue(phone.current() instanceof ApplicationRootNavActivity);

        // A row of the sliding menu.
        phone.menu("home");
        phone.tap("Standings");
        assertTrue(phone.waitFor("Harbour League", 3000));
        assertEquals("Standings", title(phone));

        // As a link or a notification opens a menu item.
        int checkIns = AppController.getInstance().getFragmentMenuIndex(FragmentFactory.FragmentType.MY_CHECK_INS);
        phone.start(ApplicationRootNavActivity.getStartIntentWithExtras(RuntimeEnvironment.getApplication(), checkIns));
        assertTrue(phone.current() instanceof ApplicationRootNavActivity);
        assertTrue(phone.waitFor("No Check-Ins To Show", 3000));
        assertEquals("My check-ins", title(phone));
    }

    private static String title(Phone phone) {
        // String.valueOf gives "null" for a missing title instead of throwing.
        return String.valueOf(((ActionBarActivity) phone.current()).getSupportActionBar().getTitle());
    }
}
