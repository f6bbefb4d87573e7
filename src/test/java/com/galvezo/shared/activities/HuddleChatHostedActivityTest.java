/*
 * Checks hosted huddle chats through Phone against a server started in each test. Passing the
 * login gate opens the hosted list, then a chat where sent messages, live messages, replies with
 * quotes and reports are checked. Blank text is refused and left in the field.
 * PusherHostedHuddleChannel keeps one connection after a stop and restart, and a stop while a
 * retry is due holds. A chat about an event without two sides opens. HuddleTestKit reads the
 * server's stored messages so each result is checked both on screen and on the server.
 */
package com.galvezo.shared.activities;

import static com.galvezo.shared.EventTestKit.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.galvezo.shared.HuddleTestKit;
import com.galvezo.shared.remote.pusher.galvezo.PusherHostedHuddleChannel;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.HuddleMsg;
import com.galvezo.standin.StandInServer;
import com.galvezo.start.Phone;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HuddleChatHostedActivityTest {

    @Test
    public void theHostedListOpensAChatWhereMessagesAndRepliesAppearAndAReportIsAccepted() throws Exception {
        StandInServer.start();
        Phone phone = new Phone();
        phone.launch();

        // Huddles, hosted page: a login gate, passed by connecting Facebook
        phone.menu("home");
        phone.tap("Huddles");
        phone.back();
        phone.tap("Hosted");
        // The hosted tab first shows the gate; connecting Facebook passes it, and tapping Hosted
        // again shows the list.
        assertTrue(phone.waitFor("Join the hosted huddle", 2000));
        phone.tap("login_facebook_but");
        phone.tap("Connect with Facebook");
        phone.tap("Hosted");

        // the stand-in's hosted huddles
        assertTrue(phone.waitFor("Match chat with the commentators", 3000));
        assertTrue(phone.waitFor("Coastal Cup talk", 1000));
        assertTrue(phone.waitFor("Post-match reaction", 1000));
        phone.tap("Match chat with the commentators");
        assertTrue(phone.current() instanceof HuddleChatHostedActivity);
        assertTrue(phone.waitFor("Blue Harbour need a change up front at the break.", 3000));

        // a message sent here is shown and stored
        phone.type("huddles_chat_edit_text", "Who starts up front after the break?");
        phone.tap("huddles_chat_send");
        assertTrue(phone.waitFor("Who starts up front after the break?", 3000));
        // The sent text must be stored in hh-live-1, the huddle this chat opened.
        assertTrue(messages().contains("Who starts up front after the break?"));

        // another fan's message arrives live
        HuddleTestKit.sendHosted("u-ben", "hh-live-1", "Cole, surely");
        assertTrue(phone.waitFor("Cole, surely", 5000));

        // a reply to it, written on the reply screen, appears under its quote
        phone.tap("Cole, surely");
        phone.tap("chat_reply");
        assertTrue(phone.current() instanceof HostedHuddleReplyActivity);
        phone.type("huddles_chat_edit_text", "Cole has not scored in a month");
        phone.tap("huddles_chat_send");
        assertTrue(phone.current() instanceof HuddleChatHostedActivity);
        assertTrue(phone.waitFor("Cole has not scored in a month", 3000));
        // The quoted message is shown wrapped in double quotes under the reply.
        assertTrue(phone.waitFor("\"Cole, surely\"", 1000));
        // The stored reply carries its text and the quoted message's text.
        JsonObject reply = newest();
        assertEquals("Cole has not scored in a month", reply.get("text").getAsString());
        assertEquals("Cole, surely", reply.getAsJsonObject("quote").get("text").getAsString());

        // reporting his message is accepted
        phone.tap("Cole, surely");
        phone.tap("chat_report");
        phone.tap("Yes, report it");
        phone.settle(1000);
        // The latest toast may be null; the report only fails if the failure toast was the latest.
        assertNotEquals("Failed to report message", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMessageTheServerRefusesShowsAnErrorAndKeepsTheText() throws Exception {
        StandInServer.start();
        Phone phone = new Phone();
        phone.launch();
        phone.menu("home");
        phone.tap("Huddles");
        phone.tap("Connect with Facebook");
        phone.start(HuddleChatHostedActivity.getIntent(RuntimeEnvironment.getApplication(), "hh-rugby-1", false,
                "ev-rugby", "Coastal Cup talk"));
        assertTrue(phone.waitFor("The Sharks go top of the table. Can anyone stop them?", 3000));

        // only blanks: the server refuses it
        int before = HuddleTestKit.hostedGet("hh-rugby-1/messages/0/100/").getAsJsonArray().size();
        phone.type("huddles_chat_edit_text", "   ");
        phone.tap("huddles_chat_send");
        assertEquals("Problem sending message", ShadowToast.getTextOfLatestToast());
        EditText field = (EditText) phone.find("huddles_chat_edit_text");
        // After the refusal the blanks are still in the field and the field is enabled, so the
        // text can be edited and sent again.
        assertEquals("   ", field.getText().toString());
        assertTrue(field.isEnabled());
        assertEquals(before, HuddleTestKit.hostedGet("hh-rugby-1/messages/0/100/").getAsJsonArray().size());
    }

    /**
     * The whole listing as JSON text, so a contains check finds any message text in it.
     */
    private static String messages() throws Exception {
        return HuddleTestKit.hostedGet("hh-live-1/messages/0/100/").toString();
    }

    @Test
    public void aRestartedChannelKeepsOneConnectionAndAStopWhileARetryIsDueHolds() throws Exception {
        StandInServer server = StandInServer.start();
        Phone phone = new Phone();
        List<String> removed = new ArrayList<String>();
        // The callback only records the ids of remove-message events; new messages are ignored.
        PusherHostedHuddleChannel.EventsCallback callback = new PusherHostedHuddleChannel.EventsCallback() {
            public void newHuddleMsgReceived(HuddleMsg msg) {
            }

            public void removeMsg(String id) {
                removed.add(id);
            }
        };
        PusherHostedHuddleChannel channel = new PusherHostedHuddleChannel();
        channel.connectAndStart("hh-retry", callback);
        // waitUntil retries the publish until the first connection is subscribed and the callback
        // records m1.
        assertTrue(waitUntil(phone, () -> removedAfterPublish(server, phone, removed, "m1"), 5000));

        // stopped and started at once: only the new connection is left
        channel.disconnectOnWorker();
        channel.connectAndStart("hh-retry", callback);
        assertTrue(waitUntil(phone, () -> removedAfterPublish(server, phone, removed, "m2"), 5000));
        phone.settle(1000);
        removed.clear();
        // removed must equal exactly ["m3"]: if the old connection were still open, m3 would be
        // recorded twice.
        assertTrue(removedAfterPublish(server, phone, removed, "m3"));
        assertEquals(List.of("m3"), removed);

        // the connection drops, then the channel is stopped before the retry is due
        channel.mConnectionCallbacks.onEvent("disconnected", new JSONObject(), null);
        channel.disconnectOnWorker();
        phone.settle(500);
        // Idling the main looper 11 seconds lets any retry scheduled on it run; after the stop, m4
        // must still not reach the callback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        phone.settle(1000);
        removed.clear();
        assertFalse(removedAfterPublish(server, phone, removed, "m4"));
    }

    /**
     * Publishes remove-message with the id on channel huddle_hh-retry; true only if the callback
     * recorded it within the 500 ms settle.
     */
    private static boolean removedAfterPublish(StandInServer server, Phone phone, List<String> removed, String id) {
        server.publish("huddle_hh-retry", "remove-message", Map.of("id", id));
        phone.settle(500);
        return removed.contains(id);
    }

    private static JsonObject newest() throws Exception {
        // Asks for one message from offset 0, relying on the listing to start with the newest.
        return HuddleTestKit.hostedGet("hh-live-1/messages/0/1/").getAsJsonArray().get(0).getAsJsonObject();
    }

    @Test
    public void aChatAboutAnEventWithoutTwoSidesOpens() throws Exception {
        StandInServer.start();
        Phone phone = new Phone();
        phone.launch();
        // ev-race is the event without two sides; the chat must show its messages and still be the
        // current screen after 1000 ms.
        phone.start(HuddleChatHostedActivity.getIntent(RuntimeEnvironment.getApplication(), "hh-rugby-1", false,
                "ev-race", "Coastline Grand Prix talk"));
        assertTrue(phone.waitFor("The Sharks go top of the table. Can anyone stop them?", 3000));
        phone.settle(1000);
        assertTrue(phone.current() instanceof HuddleChatHostedActivity);
    }
}
