/*
 * Two tests of the All news list, driven through Phone. One counts the first page, checks the ad
 * placeholder and checks the page that loads on scrolling to the end. The other takes the network
 * away through Robolectric's connectivity shadow and expects the error row and a toast instead of
 * news. It then restores the network and retries from the error row.
 */
package com.galvezo.legacy.library.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.standin.StandInServer;
import com.galvezo.start.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedAllListFragmentTest {

    @Test
    public void allNewsShowsTheStandInItemsAnAdAndTheNextPageAtTheEnd() throws Exception {
        StandInServer.start();
        Phone phone = new Phone();
        phone.launch();
        assertTrue(phone.waitFor("Red Lions sign a new striker", 5000));
        // the news list's ad block asks for a banner: the ad stand-in shows its placeholder
        assertNotNull(phone.find("Ad"));

        // the first page is 20 items, the "system" one of which went to the header
        ListView list = (ListView) phone.current().findViewById(R.id.generic_ptr_list);
        // getCount includes header and footer views, so they are subtracted; for example, 21 rows
        // with one header and one footer leave 19 news items.
        int firstPage = list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
        assertEquals(19, firstPage);

        // scrolling to the end asks for the next page, which is added below
        list.setSelection(list.getCount() - 1);
        assertTrue(phone.waitFor("Highland Stags name new coach", 5000));
        // The next page adds 5 items, so the count goes from 19 to 24.
        assertEquals(firstPage + 5, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }

    @Test
    public void withoutAConnectionTheFeedOffersARetryThatLoadsItOnceOnline() throws Exception {
        StandInServer.start();
        Phone phone = new Phone();
        phone.launch();
        assertTrue(phone.waitFor("Red Lions sign a new striker", 5000));

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so it can be put back later; setting null makes
        // getActiveNetworkInfo report no network.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Reopening News from the drawer makes the feed load again while offline.
        phone.menu("home");
        phone.tap("News");
        assertNotNull(phone.find("legacy_feed_list_error"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_network_loading_problem_toast_msg),
                ShadowToast.getTextOfLatestToast());
        assertTrue(phone.find("Red Lions sign a new striker") == null);

        shadowOf(cm).setActiveNetworkInfo(network);
        // The error row itself is the retry: with the network back, the headline returns and the
        // error row goes away.
        phone.tap("legacy_feed_list_error");
        assertTrue(phone.waitFor("Red Lions sign a new striker", 5000));
        assertTrue(phone.find("legacy_feed_list_error") == null);
    }
}
