package com.galvezo.shared.activities;

import static org.junit.Assert.assertTrue;

import com.galvezo.standin.StandInServer;
import com.galvezo.start.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HostedHuddlesTest {

    @Test
    public void explore() throws Exception {
        StandInServer server = StandInServer.start();
        Phone phone = new Phone(System.out);
        phone.launch();
        phone.menu("home");
        phone.tap("Huddles");
        phone.back();
        phone.tap("Hosted");
        System.out.print(phone.screen());
        phone.tap("login_galvezo_but");
        phone.type("reg_email", "anna@example.com");
        phone.type("reg_password", "goal1234");
        phone.tap("reg_login_but");
        phone.settle(2000);
        System.out.print(phone.screen());
        phone.tap("Private");
        System.out.print(phone.screen());
        phone.tap("Tap to connect with Facebook");
        phone.tap("Connect with Facebook");
        System.out.print(phone.screen());
        phone.tap("Hosted");
        phone.tap("Match chat with the commentators");
        System.out.print(phone.screen());
        phone.type("huddles_chat_edit_text", "Who starts up front?");
        phone.tap("huddles_chat_send");
        phone.settle(1000);
        System.out.print(phone.screen());
        phone.tap("Blue Harbour need a change up front at the break.");
        System.out.print(phone.screen());
        phone.tap("chat_reply");
        phone.type("huddles_chat_edit_text", "Agreed, bring on Cole");
        phone.tap("huddles_chat_send");
        phone.settle(1500);
        System.out.print(phone.screen());
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:18082/galvezo-hosted-huddle/v1.0/huddles/hh-live-1/messages/?auth-galvezo-id=u-ben&auth-galvezo-token=" + server.accounts().byId("u-ben").token).openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write("text=Cole+for+sure&originid=ben-phone".getBytes());
        System.out.println(c.getResponseCode());
        phone.settle(1500);
        System.out.print(phone.screen());
        phone.tap("Cole for sure");
        phone.tap("chat_report");
        System.out.print(phone.screen());
        phone.tap("Yes, report it");
        phone.settle(1000);
        System.out.print(phone.screen());
        phone.type("huddles_chat_edit_text", "   ");
        phone.tap("huddles_chat_send");
        phone.settle(1500);
        System.out.print(phone.screen());
    }
}
