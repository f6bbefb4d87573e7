/*
 * Checks how NewsItemAdapter builds rows. The first test binds every item of the feed that
 * StandInServer serves, fetched through NewsAllCall after a Phone launch. Two tests pass an
 * earlier row back as the convertView and check that no data from its old item is left. The last
 * test checks that building more adapters starts no more image loader threads. Apart from the
 * first test, each test builds a bare Activity, saves an account, and builds the adapter from JSON
 * literals through adapter(...). text(...) gathers a row's visible text.
 */
package com.galvezo.legacy.library.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvezo.legacy.library.application.ApplicationBase;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.model.NewsItem;
import com.galvezo.shared.remote.AccountHelper;
import com.galvezo.shared.remote.webapi.galvezo.requests.NewsAllCall;
import com.galvezo.standin.StandInServer;
import com.galvezo.start.Phone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class NewsItemAdapterTest {

    @Test
    public void everyRowTypeOfTheStandInFeedBindsWithItsText() throws Exception {
        StandInServer.start();
        Phone phone = new Phone();
        phone.launch();
        // Waiting for this headline confirms the launch finished and the feed loaded, so the
        // request below and phone.current() both have a signed-in app to work with.
        assertTrue(phone.waitFor("Red Lions sign a new striker", 5000));

        // the stand-in's whole feed, the "system" item too, through the app's own request
        NewsAllCall.Result result = new NewsAllCall(NewsAllCall.LoadType.FIRST_LOAD, null, 1, 0, 100, false)
                .loadDataFromNetwork();
        // The count callback is ignored and the third argument is null; only row binding is under
        // test.
        NewsItemAdapter adapter = new NewsItemAdapter(phone.current(), numEntries -> { }, null);
        adapter.setFeedItems(result.newsItemList);
        ListView parent = new ListView(phone.current());

        // A TreeSet of view types; the assertEquals against Set.of compares contents, so order
        // does not matter.
        Set<Integer> types = new TreeSet<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView forces a fresh inflate, so each row type binds into a new view.
            View row = adapter.getView(i, null, parent);
            String what = adapter.getItem(i).getType() + "/" + adapter.getItem(i).getSubType();
            // A row with id list_item_error_inflating marks an item the adapter could not bind.
            assertNotEquals(what + " did not bind", R.id.list_item_error_inflating, row.getId());
            // every row but the system one (a web view) shows some text
            assertTrue(what + " shows no text", adapter.getItem(i).isSystemType() || !text(row).isEmpty());
            types.add(adapter.getItemViewType(i));
        }
        // the legacy row and every holder type the adapter has (9, a video holder, has no items)
        assertEquals(Set.of(0, 1, 2, 3, 4, 5, 6, 7, 8, 10, 11, 12, 13), types);
        // Equal counts mean the adapter dropped none of the parsed items.
        assertEquals(result.newsItemList.size(), adapter.getCount());
    }

    @Test
    public void aRecycledRowShowsOnlyItsNewItem() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AccountHelper.saveNewAuthParams("u-anna", "token");
        // Indexes: 0–2 video, 3–4 image, 5–6 in-game, 7 likes; items of the same kind share a view
        // type, so passing the earlier view tests reuse.
        NewsItemAdapter adapter = adapter(activity,
                "{type:'espn-video', payload:{source:'shire', title:'Highlights', video:'http://127.0.0.1/v.html'}}",
                "{type:'espn-video', payload:{source:'shire', title:'Interview'}}",
                "{type:'espn-video', payload:{source:'shire', description:'No title', video:'http://127.0.0.1/w.html'}}",
                "{type:'espn-image', payload:{author:'Shire', description:'Walks back', image:'http://127.0.0.1/i.png'}}",
                "{type:'espn-image', payload:{author:'Shire', description:'Team photo'}}",
                "{type:'galvezo-ingame', payload:{type:'goal', title:'Goal', minute:30, player:'Luis Brand', playerNo:11,"
                        + " side:'home', score:{home:'1', away:'0'}, teams:{home:'Blue Harbour', away:'Green Rovers'}}}",
                "{type:'galvezo-ingame', payload:{type:'yellow-card', title:'Yellow card for Sam Keel', minute:23}}",
                "{type:'social-activity', source:'galvezo-like', payload:{user:{id:'u-ben', name:'Ben'}, attractions:"
                        + "[{name:'A1'}, {name:'A2'}, {name:'A3'}, {name:'A4'}, {name:'A5'}, {name:'A6'}, {name:'A7'}, {name:'A8'}, {name:'A9'}, {name:'A10'}]}}");
        ListView parent = new ListView(activity);

        // a video row without a link opens nothing, nor the video the row showed before
        View video = adapter.getView(0, null, parent);
        // assertSame shows the adapter rebound the given view instead of inflating a new one.
        assertSame(video, adapter.getView(1, video, parent));
        assertTrue(text(video).contains("Interview"));
        video.performClick();
        // Nothing started means the click no longer carries item 0's video link.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // one without a title binds, with no title
        assertSame(video, adapter.getView(2, video, parent));
        assertEquals("", ((TextView) video.findViewById(R.id.news_row_title)).getText().toString());

        // an image row without an image hides the large image
        View image = adapter.getView(3, null, parent);
        assertSame(image, adapter.getView(4, image, parent));
        // Item 4 has no image field, so the large image holder must be GONE, not left showing item
        // 3's image.
        assertEquals(View.GONE, image.findViewById(R.id.news_row_lrg_image_holder).getVisibility());

        // a card shows nothing of the goal the row showed before
        View event = adapter.getView(5, null, parent);
        assertTrue(text(event).contains("Luis Brand"));
        assertSame(event, adapter.getView(6, event, parent));
        assertTrue(text(event).contains("Yellow card for Sam Keel"));
        // The row text is the failure message, so a leftover goal detail shows what remained.
        assertFalse(text(event), text(event).contains("Luis Brand") || text(event).contains("Blue Harbour"));

        // eight of ten likes are named, and the other two counted
        View likes = adapter.getView(7, null, parent);
        // Ten attractions: the first eight are named and 10 − 8 = 2 are counted.
        assertEquals("Ben likes A1, A2, A3, A4, A5, A6, A7, A8 & 2 more",
                ((TextView) likes.findViewById(R.id.news_row_main_txt)).getText().toString());
    }

    @Test
    public void aLateHuddleIconGoesOnlyToTheRowOfItsHuddle() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AccountHelper.saveNewAuthParams("u-anna", "token");
        // the first huddle's icon was made before; the second's can't be (its member has no picture)
        File icon = new File(ApplicationBase.getAppContext().getExternalCacheDir(), "huddles/grp-a.hud");
        icon.getParentFile().mkdirs();
        // The file is written before the adapter exists, so binding row 0 finds grp-a's icon
        // already made.
        Files.write(icon.toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg=="));
        NewsItemAdapter adapter = adapter(activity,
                "{type:'social-activity', source:'galvezo-chat-group', payload:{title:'Derby', groupid:'grp-a',"
                        + " creator:{name:'Ben'}, members:[{id:'u-ben', name:'Ben', image:'http://127.0.0.1/ben.png'}]}}",
                "{type:'social-activity', source:'galvezo-chat-group', payload:{title:'Final', groupid:'grp-b',"
                        + " creator:{name:'Cat'}, members:[{id:'u-cat', name:'Cat'}]}}");
        ListView parent = new ListView(activity);

        // the row is reused for the second huddle before the first one's icon arrives
        View row = adapter.getView(0, null, parent);
        // The pause lets grp-a's icon load begin before the same row is rebound to grp-b.
        Thread.sleep(500);
        assertSame(row, adapter.getView(1, row, parent));
        Thread.sleep(500);
        ImageView thumb = row.findViewById(R.id.news_row_thumb);
        // Up to 20 rounds of idling the main looper for 100 ms; the loop stops early if the
        // drawable was not made from a resource (id -1), meaning a loaded image landed.
        for (int i = 0; i < 20 && !(thumb.getDrawable() != null && shadowOf(thumb.getDrawable()).getCreatedFromResId() == -1); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        // The placeholder still shown means grp-a's late icon did not reach the row now showing
        // grp-b.
        assertEquals(R.drawable.galvezo_placeholder, shadowOf(thumb.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theFeedsAdaptersShareOneImageLoader() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The first adapter is built before counting, so loader threads it starts are already in
        // the baseline.
        new NewsItemAdapter(activity, numEntries -> { }, null);
        // Counts live threads whose names start with Picasso-Dispatcher.
        long loaders = Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Picasso-Dispatcher")).count();
        // the feed reopened, or turned, twice
        new NewsItemAdapter(activity, numEntries -> { }, null);
        new NewsItemAdapter(activity, numEntries -> { }, null);
        // An unchanged count means the two later adapters started no dispatcher threads of their
        // own.
        assertEquals(loaders, Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Picasso-Dispatcher")).count());
    }

    /** An adapter over the given feed items, as the feed's request parses them. */
    private static NewsItemAdapter adapter(Activity activity, String... items) throws Exception {
        ArrayList<NewsItem> list = new ArrayList<>();
        for (String item : items) {
            // Each item gets the same fixed datetime, which the literals lack, before NewsItem
            // parses it.
            list.add(new NewsItem(new JSONObject(item).put("datetime", 1400000000L)));
        }
        NewsItemAdapter adapter = new NewsItemAdapter(activity, numEntries -> { }, null);
        adapter.setFeedItems(list);
        return adapter;
    }

    /** The text of the shown views under view. */
    private static String text(View view) {
        // A non-VISIBLE view and its whole subtree add nothing, so hidden views such as a GONE
        // holder are left out.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            // A TextView adds its trimmed text; the texts of siblings are joined with no
            // separator.
            return ((TextView) view).getText().toString().trim();
        }
        StringBuilder out = new StringBuilder();
        // A view that is neither a TextView nor a ViewGroup adds an empty string.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
