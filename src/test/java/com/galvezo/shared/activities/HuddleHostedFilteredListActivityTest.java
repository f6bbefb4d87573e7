package com.galvezo.shared.activities;

import static org.junit.Assert.assertTrue;

import com.galvezo.standin.StandInServer;
import com.galvezo.start.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HuddleHostedFilteredListActivityTest {

    @Test
    public void anEventsOnlyHostedHuddleOpensStraightFromTheEvent() throws Exception {
        StandInServer.start();
        Phone phone = new Phone();
        phone.launch();
        phone.start(EventDetailActivity.getStartIntentWithExtras(RuntimeEnvironment.getApplication(), "ev-live", false));
        // The hosted count appears only once the event's huddles have loaded.
        assertTrue(phone.waitFor("huddle_bar_hosted_count", 3000));

        // the event's hosted huddles: just one, so its chat opens in place of the list
        phone.tap("huddle_bar_hosted_count");
        // With exactly one hosted huddle the list is skipped, so the chat screen opens directly.
        assertTrue(phone.current() instanceof HuddleChatHostedActivity);
        assertTrue(phone.waitFor("Match chat with the commentators", 3000));
        assertTrue(phone.waitFor("Blue Harbour need a change up front at the break.", 3000));

        // and back goes to the event, not to a one-row list
        phone.back();
        assertTrue(phone.current() instanceof EventDetailActivity);
    }
}
