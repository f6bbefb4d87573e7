/*
 * Checks the check-in button on event cards against the server's record of the live event. The
 * first test checks in from Trending, waits for the count to rise by one and finds the event under
 * My check-ins. It then checks out there and expects an empty list, the count restored and the
 * Trending card unselected. The second fails the check-in call once and expects the button to stay
 * unselected. The third calls EventCheckInCall directly and expects a CheckInResponse with
 * checkedIn set.
 */
package com.galvezo.shared.ui.view.custom;

import static com.galvezo.shared.EventTestKit.card;
import static com.galvezo.shared.EventTestKit.getAsAppUser;
import static com.galvezo.shared.EventTestKit.text;
import static com.galvezo.shared.EventTestKit.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.shared.remote.webapi.galvezo.requests.EventCheckInCall;
import com.galvezo.standin.StandInServer;
import com.galvezo.start.Phone;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2400dp")
public class EventCardTest {

    /**
     * Reads the live event's details as the app's user, so the checked-in flag refers to the same
     * user the screen acts for.
     */
    private static JsonObject liveEvent() throws Exception {
        return getAsAppUser("/event/details?eventid=ev-live");
    }

    @Test
    public void checkingInCountsTheUserAndListsTheEventUntilCheckingOut() throws Exception {
        StandInServer.start();
        Phone phone = new Phone();
        phone.launch();
        phone.menu("home");
        phone.tap("Trending");
        assertTrue(phone.waitFor("Red Lions", 5000));
        // The starting count comes from the server, so the checks hold for any seeded value: with
        // 12 before, the card must reach 13 and show 12 again after checking out.
        int before = liveEvent().get("checkins").getAsInt();
        EventCard trendingCard = card(phone, "Red Lions");
        View button = trendingCard.findViewById(R.id.event_card_check_in_button);
        assertEquals(String.valueOf(before), text(trendingCard, R.id.event_card_checkin_count));
        assertFalse(button.isSelected());

        button.performClick();
        // The count is polled because the card changes only once the check-in reply comes back.
        assertTrue(waitUntil(phone, () -> String.valueOf(before + 1).equals(text(trendingCard, R.id.event_card_checkin_count)), 5000));
        assertTrue(button.isSelected());
        assertTrue(liveEvent().get("checked-in").getAsBoolean());

        phone.menu("home");
        phone.tap("My check-ins");
        assertTrue(phone.waitFor("Red Lions", 5000));
        View myButton = card(phone, "Red Lions").findViewById(R.id.event_card_check_in_button);
        assertTrue(myButton.isSelected());

        // checking out takes the event off the user's check-ins
        myButton.performClick();
        // A fixed settle is used here because the check is that the row disappears, which waiting
        // for text can't express.
        phone.settle(1000);
        assertNull(phone.find("Red Lions"));
        assertNotNull(phone.find("No Check-Ins To Show"));
        assertFalse(liveEvent().get("checked-in").getAsBoolean());
        assertEquals(before, liveEvent().get("checkins").getAsInt());

        phone.menu("home");
        phone.tap("Trending");
        assertTrue(phone.waitFor("Red Lions", 5000));
        assertEquals(String.valueOf(before), text(card(phone, "Red Lions"), R.id.event_card_checkin_count));
        assertFalse(card(phone, "Red Lions").findViewById(R.id.event_card_check_in_button).isSelected());
    }

    @Test
    public void aCheckInTheServerRefusesIsNotShownAsDone() throws Exception {
        StandInServer.start();
        Phone phone = new Phone();
        phone.launch();
        // Waiting for the main tab lets the launch finish loading before the menu is used.
        assertTrue(phone.waitFor("main_list_custom_tab_all", 10000));
        phone.menu("home");
        phone.tap("Trending");
        assertTrue(phone.waitFor("Red Lions", 5000));
        View button = card(phone, "Red Lions").findViewById(R.id.event_card_check_in_button);
        assertFalse(button.isSelected());

        // times=1 makes only the next checkin request fail, so just the tap below is refused.
        getAsAppUser("/stand-in/fail?path=/event/checkin&times=1");
        button.performClick();
        // The button must still be unselected after the failed reply arrives, not only before it.
        phone.settle(1500);
        assertFalse(liveEvent().get("checked-in").getAsBoolean());
        assertFalse(button.isSelected());
    }

    @Test
    public void aCheckInReplyReadsAsTheCheckInResult() throws Exception {
        StandInServer.start();
        Phone phone = new Phone();
        phone.launch();
        // The response field holds the parsed reply, and the string value of result is the failure
        // message, so a failed check shows what actually arrived.
        Object result = EventCheckInCall.doGet(phone.current(),
                "ev-upcoming", new Handler(Looper.getMainLooper())).response;
        assertTrue(String.valueOf(result), result instanceof EventCheckInCall.CheckInResponse
                && ((EventCheckInCall.CheckInResponse) result).checkedIn);
    }
}
