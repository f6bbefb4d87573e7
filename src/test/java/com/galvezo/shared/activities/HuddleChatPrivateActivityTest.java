/*
 * Checks a private huddle through Phone against a server started in the test: a huddle Ben creates
 * with this user appears in the private list. In its chat, a sent message is stored, and Ben's
 * live message is read while the chat is open but counted unread and notified when it is not.
 * Opening the chat from the notification clears the unread count in the app and on the server.
 * HuddleTestKit acts as Ben and reads the server's history and unread listing.
 */
package com.galvezo.shared.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.galvezo.shared.HuddleTestKit;
import com.galvezo.shared.model.LiveUnreadHuddleTracker;
import com.galvezo.shared.remote.AccountHelper;
import com.galvezo.standin.StandInServer;
import com.galvezo.start.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HuddleChatPrivateActivityTest {

    @Test
    public void aSentMessageIsStoredAndShownAndAFriendsMessageArrivesLiveAndCountsAsUnread() throws Exception {
        StandInServer.start();
        Phone phone = new Phone();
        phone.launch();

        // Ben starts a huddle with this user, who finds it among the private huddles
        String huddleId = HuddleTestKit.privateGet("u-ben", "groups/insert/?type=event&eventid=ev-live&title=Derby+night&users[]="
                + AccountHelper.getAuthId()).getAsJsonObject().get("_id").getAsString();
        phone.menu("home");
        phone.tap("Huddles");
        phone.tap("Connect with Facebook");
        assertTrue(phone.waitFor("Derby night", 3000));
        phone.tap("Derby night");
        assertTrue(phone.current() instanceof HuddleChatPrivateActivity);

        // a message sent here is stored and shown
        phone.type("huddles_chat_edit_text", "On my way to the ground");
        phone.tap("huddles_chat_send");
        assertTrue(phone.waitFor("On my way to the ground", 3000));
        // A sent message clears the text field.
        assertEquals("", ((EditText) phone.find("huddles_chat_edit_text")).getText().toString());
        assertTrue(historyAsBen(huddleId).contains("On my way to the ground"));

        // Ben's answer arrives live in the open chat, which leaves it read
        HuddleTestKit.sendPrivate("u-ben", huddleId, "See you at the gate");
        assertTrue(phone.waitFor("See you at the gate", 5000));
        // A message that arrives in the open chat leaves the live unread count at 0.
        assertEquals(0, LiveUnreadHuddleTracker.getInstance().getOnlineUnreadCount());

        // away from the chat, his next message counts as unread and raises a notification
        phone.back();
        phone.menu("home");
        phone.tap("News");
        // Before Ben's next message nothing is unread, either in the app or on the server.
        assertEquals(0, LiveUnreadHuddleTracker.getInstance().getOnlineUnreadCount());
        assertFalse(unread().contains(huddleId));
        HuddleTestKit.sendPrivate("u-ben", huddleId, "Gate 4, not 3");
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls at most 25 times with 200 ms settles, about 5 seconds, until a notification is
        // shown.
        for (int i = 0; i < 25 && shadowOf(notifications).getAllNotifications().isEmpty(); i++) {
            phone.settle(200);
        }
        assertEquals(1, LiveUnreadHuddleTracker.getInstance().getOnlineUnreadCount());
        assertTrue(unread().contains(huddleId));
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("New Huddle message from Ben", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Gate 4, not 3", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // the notification opens the chat, which marks the huddle read here and on the server
        Intent[] stack = shadowOf(shown.get(0).contentIntent).getSavedIntents();
        phone.start(stack[stack.length - 1]);
        assertTrue(phone.current() instanceof HuddleChatPrivateActivity);
        assertTrue(phone.waitFor("Gate 4, not 3", 3000));
        assertEquals(0, LiveUnreadHuddleTracker.getInstance().getOnlineUnreadCount());
        assertFalse(unread().contains(huddleId));
    }

    private static String historyAsBen(String huddleId) throws Exception {
        // Ben's view of the huddle history, asked for with offsets 0 and 50.
        return HuddleTestKit.privateGet("u-ben", "groups/" + huddleId + "/messages/0/50/?").toString();
    }

    private static String unread() throws Exception {
        // The server's unread listing, requested with no user id given, as text for a contains
        // check.
        return HuddleTestKit.privateGet(null, "unread/?").toString();
    }
}
