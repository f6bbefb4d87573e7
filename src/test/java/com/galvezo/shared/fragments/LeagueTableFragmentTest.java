/*
 * Opens the standings for two leagues and reads table rows by team name. Each row's texts are
 * taken from the parent of the team-name view and compared, in column order, with the values the
 * server holds. The second league is split into groups and must show a heading for each group.
 */
package com.galvezo.shared.fragments;

import static com.galvezo.shared.EventTestKit.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.galvezo.standin.StandInServer;
import com.galvezo.start.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2400dp")
public class LeagueTableFragmentTest {

    @Test
    public void standingsShowEachTeamsRowAndOneTablePerGroup() throws Exception {
        StandInServer.start();
        Phone phone = new Phone();
        phone.launch();
        phone.menu("home");
        phone.tap("Standings");
        phone.tap("Harbour League");
        assertTrue(phone.waitFor("Northgate United", 5000));

        // The league name appears upper-cased as the table heading.
        assertNotNull(phone.find("HARBOUR LEAGUE"));
        // The values add up as played, won, drawn, lost, for, against, difference and points: 7 +
        // 2 + 1 = 10 played, 21 − 8 = 13, and 7 × 3 + 2 = 23; likewise 6 − 23 = −17 and 1 × 3 + 1
        // = 4 for the second row.
        assertEquals(List.of("Red Lions", "10", "7", "2", "1", "21", "8", "13", "23"), texts((View) phone.find("Red Lions").getParent()));
        assertEquals(List.of("Northgate United", "10", "1", "1", "8", "6", "23", "-17", "4"),
                texts((View) phone.find("Northgate United").getParent()));

        // a league in groups: one table per group
        phone.back();
        phone.tap("Nations Cup");
        assertTrue(phone.waitFor("Dunmark", 5000));
        assertNotNull(phone.find("GROUP A"));
        assertNotNull(phone.find("GROUP B"));
        assertEquals(List.of("Aldoria", "2", "2", "0", "0", "5", "1", "4", "6"), texts((View) phone.find("Aldoria").getParent()));
    }
}
