/*
 * Walks from the results menu to one league's results and checks a finished match's row: opponent,
 * both scores and the day heading above it. It also checks that the live match is absent and that
 * tapping the row opens the event at full time. The w411dp-h2400dp config gives a tall screen, so
 * more rows fit without scrolling.
 */
package com.galvezo.shared.fragments;

import static com.galvezo.shared.EventTestKit.dayHeading;
import static com.galvezo.shared.EventTestKit.get;
import static com.galvezo.shared.EventTestKit.headingAbove;
import static com.galvezo.shared.EventTestKit.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.shared.activities.EventDetailActivity;
import com.galvezo.standin.StandInServer;
import com.galvezo.start.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2400dp")
public class EventResultsByGroupIdFragmentTest {

    @Test
    public void resultsOfAGroupShowTheFinalScoresAndOpenTheEvent() throws Exception {
        StandInServer.start();
        Phone phone = new Phone();
        phone.launch();
        phone.menu("home");
        phone.tap("Results");
        phone.tap("Football");
        phone.tap("Harbour League");
        assertTrue(phone.waitFor("Green Rovers", 5000));

        View row = phone.find("Green Rovers");
        // Climbs from the team-name view to the row's root by id; if no ancestor has that id, the
        // loop runs off the top of the view tree and fails with an exception.
        while (row.getId() != R.id.list_item_event_child_root) {
            row = (View) row.getParent();
        }
        assertEquals("Blue Harbour", text(row, R.id.results_child_attraction_line_1));
        assertEquals("2", text(row, R.id.results_child_score_line_1));
        assertEquals("0", text(row, R.id.results_child_score_line_2));
        // The expected heading comes from the event's own start time on the server, run through
        // dayHeading, so the check holds whatever date the server data carries.
        long start = get("/event/details?eventid=ev-result").getAsJsonObject().get("datetime").getAsLong();
        assertEquals(dayHeading(start), headingAbove(row));
        // the live match is no result
        assertEquals(null, phone.find("Red Lions"));

        phone.tap("Green Rovers");
        assertTrue(phone.current() instanceof EventDetailActivity);
        assertTrue(phone.waitFor("Full time", 5000));
    }
}
