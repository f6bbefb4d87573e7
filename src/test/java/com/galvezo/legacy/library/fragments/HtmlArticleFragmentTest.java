package com.galvezo.legacy.library.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.galvezo.legacy.library.activities.NewsItemHtmlFragmentActivity;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.shared.activities.HuddleFilteredListActivity;
import com.galvezo.standin.StandInServer;
import com.galvezo.start.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class HtmlArticleFragmentTest {

    @Test
    public void aFeedRowOpensItsArticleWhoseChatLinkLeadsToItsHuddlesOnceOnFacebook() throws Exception {
        StandInServer.start();
        Phone phone = new Phone();
        phone.launch();
        assertTrue(phone.waitFor("Red Lions sign a new striker", 5000));

        phone.tap("Red Lions sign a new striker");
        assertTrue(phone.current() instanceof NewsItemHtmlFragmentActivity);
        WebView web = (WebView) phone.current().findViewById(R.id.item_details_webview);
        assertTrue(web.isShown());
        // The article reaches the web view as data with a base URL, so its text is checked in the
        // HTML handed over rather than in rendered output.
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("The league leaders have added firepower ahead of the derby"));

        // the article's chat link, as the web view hands a tapped link to its client: it waits
        // for a Facebook link, then opens the huddles about this story
        Matcher chat = Pattern.compile("href=\"(chat:[^\"]+)\"").matcher(html);
        assertTrue(chat.find());
        // The client is called directly, as the web view would call it for a tapped link. True
        // means the app handles the link instead of the web view loading it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, chat.group(1)));
        // Lets the Facebook dialog appear before it is looked for.
        phone.settle(500);
        assertNotNull(phone.find("facebook_dialog_button_connect"));
        phone.tap("facebook_dialog_button_connect");
        assertTrue(phone.current() instanceof HuddleFilteredListActivity);
        // The huddle list is filtered by the article's item id.
        assertEquals("n-news-1", phone.current().getIntent().getStringExtra("INTENT_KEY_ITEM_ID"));

        // a new huddle on the story offers first the friends who like what it is about
        phone.menu("huddle_new");
        assertTrue(phone.waitFor("Likes Red Lions", 5000));
    }
}
