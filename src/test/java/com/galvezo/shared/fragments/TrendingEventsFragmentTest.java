/*
 * Checks the trending screen against the server's own trending data. Start times for four events
 * are read from the server's trending endpoint, and each card must sit under the heading that
 * dayHeading derives from its event's start. The live event's card must also carry the on-now
 * label. A goal is then posted for the live event, and within five seconds the card must show the
 * scores the server returns.
 */
package com.galvezo.shared.fragments;

import static com.galvezo.shared.EventTestKit.card;
import static com.galvezo.shared.EventTestKit.dayHeading;
import static com.galvezo.shared.EventTestKit.get;
import static com.galvezo.shared.EventTestKit.headingAbove;
import static com.galvezo.shared.EventTestKit.text;
import static com.galvezo.shared.EventTestKit.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.shared.ui.view.custom.EventCard;
import com.galvezo.standin.StandInServer;
import com.galvezo.start.Phone;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2400dp")
public class TrendingEventsFragmentTest {

    @Test
    public void trendingShowsTheEventsUnderTheirDayAndTakesLiveScores() throws Exception {
        StandInServer.start();
        Phone phone = new Phone();
        phone.launch();
        phone.menu("home");
        phone.tap("Trending");
        assertTrue(phone.waitFor("Green Rovers", 5000));

        Map<String, Long> starts = new HashMap<>();
        // Mapping id to start time lets each heading be compared with whatever dates the server
        // data holds rather than fixed dates.
        for (JsonElement e : get("/events/trending?limit=30").getAsJsonArray()) {
            starts.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject().get("datetime").getAsLong());
        }
        assertEquals(dayHeading(starts.get("ev-live")), headingAbove(card(phone, "Red Lions")));
        assertEquals(dayHeading(starts.get("ev-upcoming")), headingAbove(card(phone, "Green Rovers")));
        assertEquals(dayHeading(starts.get("ev-nations")), headingAbove(card(phone, "Aldoria")));
        assertEquals(dayHeading(starts.get("ev-race")), headingAbove(card(phone, "Coastline Grand Prix")));
        assertEquals("ON NOW", text(card(phone, "Red Lions"), R.id.event_card_on_now));

        // a goal published on the live-scores channel reaches the card
        JsonObject scores = get("/stand-in/goal?eventid=ev-live&side=away&player=Trend")
                .getAsJsonObject().getAsJsonObject("match-detail").getAsJsonObject("scores");
        EventCard live = card(phone, "Red Lions");
        // The away line is polled because the new score reaches the card asynchronously; once it
        // matches, the home line is checked a single time.
        assertTrue(waitUntil(phone, () -> scores.get("away").getAsString().equals(text(live, R.id.event_card_score_line_2)), 5000));
        assertEquals(scores.get("home").getAsString(), text(live, R.id.event_card_score_line_1));
    }
}
