package com.galvezo.shared.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.galvezo.legacy.library.activities.NewsItemHtmlFragmentActivity;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.shared.activities.ApplicationRootNavActivity;
import com.galvezo.shared.activities.EventDetailActivity;
import com.galvezo.shared.activities.HuddleChatPrivateActivity;
import com.galvezo.standin.StandInServer;
import com.galvezo.start.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void anArticlePushShowsANotificationThatOpensTheArticle() throws Exception {
        StandInServer.start();
        Phone phone = new Phone();
        phone.launch();

        // The payload's type picks the title and target screen. The message becomes the
        // notification text.
        phone.push("Transfer news", "{\"type\":\"article\",\"articleId\":\"n-news-1\"}");
        Notification notification = onlyNotification();
        assertEquals("New Article", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Transfer news", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // the main screen lies under the article
        Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
        // The content intent holds a back stack of two, with the main screen first and the article
        // on top.
        assertEquals(2, stack.length);
        assertEquals(ApplicationRootNavActivity.class.getName(), stack[0].getComponent().getClassName());
        // Only the top intent is started, just as a tap opens the article.
        phone.start(target(notification));
        assertTrue(phone.current() instanceof NewsItemHtmlFragmentActivity);
        WebView article = (WebView) phone.current().findViewById(R.id.item_details_webview);
        // The article HTML loads asynchronously. This polls up to 20 × 100 ms, two seconds in all.
        for (int i = 0; i < 20 && shadowOf(article).getLastLoadDataWithBaseURL() == null; i++) {
            phone.settle(100);
        }
        assertTrue(shadowOf(article).getLastLoadDataWithBaseURL().data.contains("Red Lions sign a new striker"));
    }

    @Test
    public void eventAndHuddlePushesOpenTheirScreens() throws Exception {
        Phone phone = new Phone();
        phone.push("Kick-off soon", "{\"type\":\"event\",\"eventId\":\"ev-1\"}");
        phone.push("Anna: see you there", "{\"type\":\"groupMessage\",\"groupMessageId\":\"h-1\"}");
        List<Notification> all = shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // An event push and a huddle push give two separate notifications.
        assertEquals(2, all.size());
        for (Notification n : all) {
            Intent target = target(n);
            if (n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().equals("Kick-off soon")) {
                assertEquals(EventDetailActivity.class.getName(), target.getComponent().getClassName());
                assertTrue(target.getExtras().toString(), target.getExtras().toString().contains("ev-1"));
            } else {
                assertEquals("Anna: see you there", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
                assertEquals(HuddleChatPrivateActivity.class.getName(), target.getComponent().getClassName());
                assertTrue(target.getExtras().toString(), target.getExtras().toString().contains("h-1"));
            }
        }

        // a second unread huddle turns the huddle notification into a summary that opens the huddles
        phone.push("Ben: kick-off moved", "{\"type\":\"groupMessage\",\"groupMessageId\":\"h-2\"}");
        all = shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Still two, because the second huddle push replaces the huddle notification rather than
        // adding a third.
        assertEquals(2, all.size());
        // The list order is not relied on. The huddle notification is whichever is not the event.
        Notification huddles = all.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString().equals("Kick-off soon") ? all.get(1) : all.get(0);
        assertEquals("2 Huddles with unread messages", huddles.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(ApplicationRootNavActivity.class.getName(), target(huddles).getComponent().getClassName());
    }

    /**
     * Fails unless exactly one notification is showing.
     */
    private Notification onlyNotification() {
        List<Notification> all = shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, all.size());
        return all.get(0);
    }

    /** The screen a tap on the notification opens: the top of its back stack. */
    private static Intent target(Notification notification) {
        Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
        // The last saved intent is the top of the back stack.
        return stack[stack.length - 1];
    }
}
