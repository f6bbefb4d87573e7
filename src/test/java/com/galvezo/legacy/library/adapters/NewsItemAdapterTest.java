package com.galvezo.legacy.library.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.shared.remote.webapi.galvezo.requests.NewsAllCall;
import com.galvezo.standin.StandInServer;
import com.galvezo.start.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class NewsItemAdapterTest {

    @Test
    public void everyRowTypeOfTheStandInFeedBindsWithItsText() throws Exception {
        StandInServer.start();
        Phone phone = new Phone();
        phone.launch();
        assertTrue(phone.waitFor("Red Lions sign a new striker", 5000));

        // the stand-in's whole feed, the "system" item too, through the app's own request
        NewsAllCall.Result result = new NewsAllCall(NewsAllCall.LoadType.FIRST_LOAD, null, 1, 0, 100, false)
                .loadDataFromNetwork();
        NewsItemAdapter adapter = new NewsItemAdapter(phone.current(), numEntries -> { }, null);
        adapter.setFeedItems(result.newsItemList);
        ListView parent = new ListView(phone.current());

        Set<Integer> types = new TreeSet<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, parent);
            String what = adapter.getItem(i).getType() + "/" + adapter.getItem(i).getSubType();
            assertNotEquals(what + " did not bind", R.id.list_item_error_inflating, row.getId());
            // every row but the system one (a web view) shows some text
            assertTrue(what + " shows no text", adapter.getItem(i).isSystemType() || !text(row).isEmpty());
            types.add(adapter.getItemViewType(i));
        }
        // the legacy row and every holder type the adapter has (9, a video holder, has no items)
        assertEquals(Set.of(0, 1, 2, 3, 4, 5, 6, 7, 8, 10, 11, 12, 13), types);
        assertEquals(result.newsItemList.size(), adapter.getCount());
    }

    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString().trim();
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
