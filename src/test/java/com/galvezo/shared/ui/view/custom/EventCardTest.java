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

import android.view.View;

import com.galvezo.legacy.library.fanatixlib.R;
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
        int before = liveEvent().get("checkins").getAsInt();
        EventCard trendingCard = card(phone, "Red Lions");
        View button = trendingCard.findViewById(R.id.event_card_check_in_button);
        assertEquals(String.valueOf(before), text(trendingCard, R.id.event_card_checkin_count));
        assertFalse(button.isSelected());

        button.performClick();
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
    public void aCheckInReplyReadsAsTheCheckInResult() throws Exception {
        StandInServer.start();
        Phone phone = new Phone();
        phone.launch();
        Object result = com.galvezo.shared.remote.webapi.galvezo.requests.EventCheckInCall.doGet(phone.current(),
                "ev-upcoming", new android.os.Handler(android.os.Looper.getMainLooper())).response;
        assertTrue(String.valueOf(result), result instanceof com.galvezo.shared.remote.webapi.galvezo.requests.EventCheckInCall.CheckInResponse
                && ((com.galvezo.shared.remote.webapi.galvezo.requests.EventCheckInCall.CheckInResponse) result).checkedIn);
    }
}
