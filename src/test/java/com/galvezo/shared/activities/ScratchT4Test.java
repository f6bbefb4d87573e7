package com.galvezo.shared.activities;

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
        StandInServer.start();
        Phone phone = new Phone(System.out);
        phone.launch();
        phone.menu("home");
        phone.tap("Huddles");
        phone.tap("Connect with Facebook");
        phone.start(EventDetailActivity.getStartIntentWithExtras(RuntimeEnvironment.getApplication(), "ev-live", false));
        System.out.print(phone.screen());
        phone.tap("event_detail_huddle_bar");
        System.out.print(phone.screen());
        phone.tap("huddle_new");
        phone.settle(1500);
        System.out.print(phone.screen());
        phone.tap("Ben Ortiz");
        phone.tap("huddle_create");
        System.out.print(phone.screen());
        phone.back();
        System.out.print(phone.screen());
    }
}
