/*
 * Walks My Feed from empty to filled. With no likes it offers Pick your teams; the likes hierarchy
 * and check list then save one team to the server account, and the feed lists only news about that
 * team. The test then adds a like straight into the server's account record and sends a drawn pull
 * gesture, showing that a refresh brings in news for the new like. newsTitles reads the list's
 * news titles and pull plays the finger.
 */
package com.galvezo.legacy.library.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.galvezo.legacy.library.activities.LikesCheckListFragmentActivity;
import com.galvezo.legacy.library.activities.LikesHierarchyFragmentActivity;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.model.NewsItem;
import com.galvezo.shared.activities.ApplicationRootNavActivity;
import com.galvezo.shared.remote.AccountHelper;
import com.galvezo.standin.StandInServer;
import com.galvezo.start.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class FeedRecommendedListFragmentTest {

    @Test
    public void myFeedOffersToPickTeamsThenShowsTheirNewsAndAPullRefreshesIt() throws Exception {
        // The server handle is kept so the account's likes can be read and changed directly.
        StandInServer server = StandInServer.start();
        Phone phone = new Phone();
        phone.launch();
        assertTrue(phone.waitFor("Red Lions sign a new striker", 5000));

        // no likes yet: the start buttons, no feed
        phone.tap("My Feed");
        assertNotNull(phone.find("Pick your teams"));
        assertTrue(newsTitles((ListView) phone.current().findViewById(R.id.main_recommended_list)).isEmpty());

        phone.tap("Pick your teams");
        assertTrue(phone.current() instanceof LikesHierarchyFragmentActivity);
        assertTrue(phone.waitFor("Football", 3000));
        phone.tap("Football");
        assertTrue(phone.waitFor("Harbour League", 3000));
        phone.tap("Harbour League");
        assertTrue(phone.current() instanceof LikesCheckListFragmentActivity);
        assertTrue(phone.waitFor("Red Lions", 3000));
        phone.tap("Red Lions");
        phone.menu("likes_done");
        // Set.of equality ignores order but fails on any extra like.
        assertEquals(Set.of("att-red-lions"), server.accounts().byId(AccountHelper.getAuthId()).likes);
        // done on each level of the hierarchy leads back to the news
        while (phone.current() instanceof LikesHierarchyFragmentActivity) {
            phone.menu("likes_done");
        }
        assertTrue(phone.current() instanceof ApplicationRootNavActivity);

        // the feed tab now shows news about the liked team and its league only
        assertTrue(phone.waitFor("Red Lions sign a new striker", 5000));
        assertNull(phone.find("Pick your teams"));
        ListView list = (ListView) phone.current().findViewById(R.id.main_recommended_list);
        assertTrue(list.isShown());
        assertTrue(newsTitles(list).contains("Red Lions sign a new striker"));
        assertFalse(newsTitles(list).contains("Sharks stay top of the Coastal Cup"));

        // likes changed elsewhere come in with a pull on the list
        server.accounts().byId(AccountHelper.getAuthId()).likes.add("att-sharks");
        // The gesture goes to the list's parent, which is the view that receives the pull here.
        pull((View) list.getParent());
        phone.settle(1000);
        assertTrue(newsTitles(list).contains("Sharks stay top of the Coastal Cup"));
    }

    /**
     * Walks every position, headers and footers included, and keeps the title only of NewsItems
     * holding DataNews, so other rows are skipped; titles come in list order, and a list with no
     * such rows gives an empty result.
     */
    private static List<String> newsTitles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof NewsItem && ((NewsItem) item).getUncastData() instanceof NewsItem.DataNews) {
                titles.add(((NewsItem.DataNews) ((NewsItem) item).getUncastData()).payload.title);
            }
        }
        return titles;
    }

    /** A finger pulling the list down from its top. */
    private static void pull(View layout) {
        // All four events share down time t and are 100 ms apart; y runs from 5 px to half the
        // height to 5 px above the bottom (5, 400 and 795 for an 800 px layout), with x fixed at
        // the middle.
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, layout.getHeight() / 2f, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, x, layout.getHeight() - 5, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, layout.getHeight() - 5, 0));
    }
}
