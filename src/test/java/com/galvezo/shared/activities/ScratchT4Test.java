package com.galvezo.shared.activities;

import android.content.Intent;

import com.galvezo.standin.StandInServer;
import com.galvezo.start.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScratchT4Test {

    @Test
    public void explore() throws Exception {
        StandInServer server = StandInServer.start();
        Phone phone = new Phone(System.out);
        phone.launch();
        phone.menu("home");
        phone.tap("Huddles");
        phone.tap("Connect with Facebook");
        android.content.Context c = RuntimeEnvironment.getApplication();
        phone.start(HuddleHostedFilteredListActivity.getIntent(c, "ev-result", "Blue Harbour v Green Rovers", "event"));
        System.out.print(phone.screen());
        phone.back();
        System.out.print(phone.screen());
        phone.start(HostedHuddleFilteredListActivity.getIntent(c, "ev-nothing", "Nothing", "event"));
        System.out.print(phone.screen());
        phone.back();
        phone.start(EventDetailActivity.getStartIntentWithExtras(c, "ev-live", false));
        System.out.print(phone.screen());
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.putExtra("message", "Ben: are you watching?");
        push.putExtra("payload", "{\"type\":\"groupMessage\",\"groupMessageId\":\"g-anna-live\"}");
        new com.galvezo.shared.receivers.PushReceiver().onReceive(c, push);
        Intent push2 = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push2.putExtra("message", "Kick off soon");
        push2.putExtra("payload", "{\"type\":\"event\",\"eventId\":\"ev-live\"}");
        new com.galvezo.shared.receivers.PushReceiver().onReceive(c, push2);
        phone.settle(500);
        System.out.print(phone.screen());
    }
}
