/*
 * Checks, through Phone driving the launched app, that a news row's like and dislike buttons first
 * ask for a Facebook link, then send an up or down thumb, keep at most one of the two selected,
 * and clear the thumb when the selected one is tapped again. After each tap serverThumb reads the
 * item back from StandInServer, so the button state on screen and the thumb the server stored are
 * checked side by side.
 */
package com.galvezo.legacy.library.adapters.binders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.galvezo.shared.remote.AccountHelper;
import com.galvezo.standin.StandInServer;
import com.galvezo.start.Phone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class NewsBinderTest {

    @Test
    public void likeAndDislikeAskForFacebookThenSendTheirThumbAndExcludeEachOther() throws Exception {
        StandInServer.start();
        Phone phone = new Phone();
        phone.launch();
        // waitFor blocks for up to 5000 ms until the first headline is shown, so the taps below
        // find a loaded row.
        assertTrue(phone.waitFor("Red Lions sign a new striker", 5000));

        // without a linked Facebook account a thumb asks to connect first, and sends nothing
        phone.tap("news_row_like_but");
        assertNotNull(phone.find("facebook_dialog_button_connect"));
        // optString gives "" when userthumb is absent, so this assertion also holds for a thumb
        // that was never sent.
        assertEquals("", serverThumb("n-news-1"));
        phone.tap("facebook_dialog_button_connect");

        phone.tap("news_row_like_but");
        assertEquals("up", serverThumb("n-news-1"));
        assertTrue(phone.find("news_row_like_but").isSelected());

        // Dislike after like replaces the stored thumb and deselects like.
        phone.tap("news_row_dislike_but");
        assertEquals("down", serverThumb("n-news-1"));
        assertTrue(phone.find("news_row_dislike_but").isSelected());
        assertFalse(phone.find("news_row_like_but").isSelected());

        // the same thumb again takes it back
        phone.tap("news_row_dislike_but");
        assertEquals("", serverThumb("n-news-1"));
        View like = phone.find("news_row_like_but");
        assertFalse(like.isSelected() || phone.find("news_row_dislike_but").isSelected());
    }

    /** The user's thumb on the item as the stand-in holds it ("" for none). */
    private static String serverThumb(String itemId) throws Exception {
        // The app user's own auth id and token go in the query, so the reply's userthumb is that
        // user's thumb on the item.
        URL url = new URL("http://" + StandInServer.HOST + ":" + StandInServer.API_PORT + "/news/get-item?itemid=" + itemId
                + "&auth-galvezo-id=" + AccountHelper.getAuthId() + "&auth-galvezo-token=" + AccountHelper.getAuthToken());
        try (InputStream in = url.openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getJSONObject("response").optString("userthumb");
        }
    }
}
