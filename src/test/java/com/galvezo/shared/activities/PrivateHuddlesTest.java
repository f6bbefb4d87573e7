package com.galvezo.shared.activities;

import static org.junit.Assert.assertTrue;

import com.galvezo.shared.model.LiveUnreadHuddleTracker;
import com.galvezo.standin.StandInServer;
import com.galvezo.start.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class PrivateHuddlesTest {

    static String sendAs(StandInServer server, String userId, String huddleId, String text) throws Exception {
        URL url = new URL("http://127.0.0.1:18081/galvezo-huddle/v1.0/groups/" + huddleId + "/messages/insert/?text="
                + URLEncoder.encode(text, "UTF-8") + "&originid=other&auth-galvezo-id=" + userId
                + "&auth-galvezo-token=" + server.accounts().byId(userId).token);
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static String get(String u) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(u).openConnection();
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void createHuddleWithTwoFriends() throws Exception {
        StandInServer server = StandInServer.start();
        Phone phone = new Phone(System.out);
        phone.launch();
        phone.menu("home");
        phone.tap("Huddles");
        phone.tap("Connect with Facebook");
        phone.menu("home");
        phone.tap("News");
        phone.tap("news_row_huddle_but");
        phone.tap("huddle_new");
        phone.tap("Anna Fielding");
        phone.tap("Ben Ortiz");
        phone.tap("huddle_create");
        String id = ((HuddleChatActivity) phone.current()).getHuddleId();
        phone.type("huddles_chat_edit_text", "Hello both");
        phone.tap("huddles_chat_send");
        phone.settle(1500);
        System.out.print(phone.screen());
        System.out.println(sendAs(server, "u-ben", id, "Hi from Ben"));
        phone.settle(1500);
        System.out.print(phone.screen());
        System.out.println("unread " + LiveUnreadHuddleTracker.getInstance().getOnlineUnreadCount());
        phone.back();
        phone.back();
        phone.menu("home");
        phone.tap("Huddles");
        System.out.print(phone.screen());
        System.out.println(sendAs(server, "u-anna", id, "Hi from Anna"));
        phone.settle(1500);
        System.out.print(phone.screen());
        System.out.println("unread " + LiveUnreadHuddleTracker.getInstance().getOnlineUnreadCount());
        phone.tap("Ben, Anna");
        System.out.print(phone.screen());
        System.out.println("unread " + LiveUnreadHuddleTracker.getInstance().getOnlineUnreadCount());
        phone.back();
        String me = com.galvezo.shared.remote.AccountHelper.getAuthId();
        System.out.println(get("http://127.0.0.1:18081/galvezo-huddle/v1.0/groups/insert/?type=event&eventid=ev-live&title=Derby&users[]=" + me + "&auth-galvezo-id=u-ben&auth-galvezo-token=" + server.accounts().byId("u-ben").token));
        phone.settle(1500);
        System.out.print(phone.screen());
        phone.menu("home");
        phone.tap("News");
        System.out.println(get("http://127.0.0.1:18081/galvezo-huddle/v1.0/groups/insert/?type=event&eventid=ev-live&title=Derby2&users[]=" + me + "&auth-galvezo-id=u-ben&auth-galvezo-token=" + server.accounts().byId("u-ben").token));
        phone.settle(1500);
        System.out.print(phone.screen());
        android.app.NotificationManager nm = (android.app.NotificationManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        for (android.app.Notification n : org.robolectric.Shadows.shadowOf(nm).getAllNotifications()) {
            System.out.println("N " + n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE) + " -> " + org.robolectric.Shadows.shadowOf(n.contentIntent).getSavedIntents().length);
            for (android.content.Intent i : org.robolectric.Shadows.shadowOf(n.contentIntent).getSavedIntents()) System.out.println("   " + i);
        }
        sendAs(server, "u-anna", id, "Again from Anna");
        sendAs(server, "u-ben", me.equals("x") ? id : id, "Again from Ben");
        phone.settle(1500);
        System.out.print(phone.screen());
        System.out.println("unread " + LiveUnreadHuddleTracker.getInstance().getOnlineUnreadCount());
        android.app.Notification last = null;
        for (android.app.Notification n : org.robolectric.Shadows.shadowOf(nm).getAllNotifications()) {
            System.out.println("N " + n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE) + " " + n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
            last = n;
        }
        android.content.Intent[] in = org.robolectric.Shadows.shadowOf(last.contentIntent).getSavedIntents();
        phone.start(in[in.length - 1]);
        System.out.print(phone.screen());
        phone.menu("home");
        System.out.print(phone.screen());
    }
}
