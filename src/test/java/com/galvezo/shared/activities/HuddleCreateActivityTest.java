/*
 * Drives the app through Robolectric against StandInServer to check huddle creation and the
 * Facebook invite screen that follows it. The first test goes from the private huddles tab,
 * through an article's huddles, into the create screen. It picks three friends, then checks the
 * invite text, the chat left open after sending, the server's copy of the huddle and the private
 * list. The second test builds FbInviteActivity directly with an open Facebook Session, taps send
 * and recreates the activity before the main looper runs. onlineBadge finds a friend row's online
 * marker by walking up from the friend's name.
 */
package com.galvezo.shared.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.view.View;
import android.widget.TextView;

import com.facebook.Session;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.shared.HuddleTestKit;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.GalvezoFriend;
import com.galvezo.standin.StandInServer;
import com.galvezo.start.Phone;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class HuddleCreateActivityTest {

    @Test
    public void aHuddleCreatedWithThreeFriendsIsListedUnderPrivateHuddlesAndInvitesTheOneNotOnTheApp() throws Exception {
        // The server is started before the Phone is made, because the screens and the
        // HuddleTestKit read below both get their huddles from it.
        StandInServer.start();
        Phone phone = new Phone();
        phone.launch();

        // Huddles: the private page asks to connect Facebook first
        phone.menu("home");
        phone.tap("Huddles");
        // Connecting here passes the private tab's gate, and the empty-state text shows the user
        // starts with no private huddles, so the huddle found in that list at the end is the new
        // one.
        phone.tap("Connect with Facebook");
        assertTrue(phone.waitFor("Nothing to show here yet.", 3000));

        // an article's huddles, then a new one with three friends, one of them only on Facebook
        phone.menu("home");
        phone.tap("News");
        // Starting from the news row's huddle button gives the new huddle that article as its
        // subject, which the later title and type checks rely on.
        phone.tap("news_row_huddle_but");
        assertTrue(phone.current() instanceof HuddleFilteredListActivity);
        phone.tap("huddle_new");
        assertTrue(phone.current() instanceof HuddleCreateActivity);
        // Waiting for a friend's name makes sure the friend list has loaded before any row is
        // tapped.
        assertTrue(phone.waitFor("Ben Ortiz", 3000));
        phone.tap("Anna Fielding");
        phone.tap("Ben Ortiz");
        // The online badge is visible for a friend already on the app and gone for a friend only
        // on Facebook, and that second friend is the one the invite screen then names.
        assertEquals(View.VISIBLE, onlineBadge(phone, "Ben Ortiz").getVisibility());
        // The last friend lies below the first screenful of rows, hence the scroll before the tap.
        phone.scroll("huddle_create_list");
        phone.tap("Dana Kerr");
        assertEquals(View.GONE, onlineBadge(phone, "Dana Kerr").getVisibility());
        phone.tap("huddle_create");

        // its chat opens, under the Facebook invite of the friend who is not on the app
        assertTrue(phone.current() instanceof FbInviteActivity);
        // phone.screen() is the failure message, so a missing invite line prints what was actually
        // on screen.
        assertTrue(phone.screen(), phone.waitFor("Invite Dana Kerr to join you on Galvezo.", 3000));
        assertTrue(phone.waitFor("Join me on Galvezo to chat about Red Lions sign a new striker!", 1000));
        phone.menu("fb_invite_send");
        // The send ends in this toast because no Facebook graph is reachable in the test run, and
        // the invite screen then closes onto the private chat.
        assertEquals("The Facebook graph is not available here (/feed)", ShadowToast.getTextOfLatestToast());
        assertTrue(phone.current() instanceof HuddleChatPrivateActivity);
        String huddleId = ((HuddleChatPrivateActivity) phone.current()).getHuddleId();
        JsonObject huddle = null;
        // The open chat's id is matched against the huddles the server lists for another member,
        // so this check sees server state rather than the screen; huddle stays null if no listed
        // id matches.
        for (JsonElement h : HuddleTestKit.privateGet("u-ben", "groups/user/0/100/?").getAsJsonArray()) {
            if (h.getAsJsonObject().get("_id").getAsString().equals(huddleId)) {
                huddle = h.getAsJsonObject();
            }
        }
        assertNotNull("Ben is in the new huddle", huddle);
        assertEquals("Red Lions sign a new striker", huddle.get("title").getAsString());
        assertEquals("article", huddle.get("type").getAsString());
        Set<String> members = new HashSet<>();
        for (JsonElement user : huddle.get("users").getAsJsonArray()) {
            members.add(user.getAsJsonObject().get("_id").getAsString());
        }
        // Four members means the three chosen friends plus the creating user, whose id is not
        // fixed here, so only the size accounts for that user.
        assertTrue(members.toString(), members.contains("u-anna") && members.contains("u-ben")
                && members.contains("u-dana") && members.size() == 4);

        // back on the main screen, the private huddles list it
        phone.back();
        phone.back();
        phone.menu("home");
        phone.tap("Huddles");
        assertTrue(phone.waitFor("Red Lions sign a new striker", 3000));
        String people = ((TextView) phone.find("huddle_summary_people")).getText().toString();
        assertTrue(people, people.contains("Anna") && people.contains("Ben"));
    }

    /**
     * The name view is taken two parents up to reach the row, so any change to the row layout's
     * nesting breaks this lookup; findViewById returns null if the row lacks the badge id.
     */
    private static View onlineBadge(Phone phone, String friendName) {
        View row = (View) phone.find(friendName).getParent().getParent();
        return row.findViewById(R.id.list_item_huddle_create_row_online);
    }

    @Test
    public void anInviteWaitingForThePublishPermissionIsPostedByTheScreenRecreatedMeanwhile() throws Exception {
        StandInServer.start();
        new Phone();
        // An opened Session set as the active one lets the invite screen treat Facebook as
        // connected without any login flow.
        Session session = new Session(RuntimeEnvironment.getApplication());
        session.open(null, null);
        Session.setActiveSession(session);
        GalvezoFriend dana = new GalvezoFriend();
        dana.name = "Dana Kerr";
        dana.facebookid = "fb-dana";
        // The intent is built for a single friend, with the title and event id that
        // FbInviteActivity.getIntent takes, and setup() brings the activity to resumed.
        ActivityController<FbInviteActivity> invite = Robolectric.buildActivity(FbInviteActivity.class, FbInviteActivity.getIntent(
                RuntimeEnvironment.getApplication(), new ArrayList<>(List.of(dana)), "Derby night", "ev-live")).setup();

        shadowOf(invite.get()).clickMenuItem(R.id.fb_invite_send);
        // Recreating right after the tap, before the main looper is idled, leaves the publish
        // request pending while the first instance goes away; idling then runs it, and the
        // recreated screen must still show the graph toast and finish.
        invite.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("The Facebook graph is not available here (/feed)", ShadowToast.getTextOfLatestToast());
        assertTrue(invite.get().isFinishing());
    }
}
