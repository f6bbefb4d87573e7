package com.galvezo.shared.activities;

import static com.galvezo.shared.EventTestKit.card;
import static com.galvezo.shared.EventTestKit.get;
import static com.galvezo.shared.EventTestKit.text;
import static com.galvezo.shared.EventTestKit.texts;
import static com.galvezo.shared.EventTestKit.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.shared.activities.helper.ActivityCounter;
import com.galvezo.shared.model.LiveScoresRouter;
import com.galvezo.shared.model.Model;
import com.galvezo.shared.remote.controllers.LiveMatchDetailUpdater;
import com.galvezo.shared.remote.webapi.galvezo.requests.EventsNewsCall;
import com.galvezo.shared.ui.view.custom.EventCard;
import com.galvezo.standin.Accounts;
import com.galvezo.standin.StandInServer;
import com.galvezo.start.Phone;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The tall screen lets long detail lists lay out all their rows; texts reads only shown views, so
 * rows below a shorter screen would be missed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2400dp")
public class EventDetailActivityTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Waits up to 5000 ms for the event's last expected row, snapshots every shown text, then goes
     * back so the next event opens from the same screen.
     */
    private List<String> openDetail(Phone phone, String eventId, String lastRowText) {
        phone.start(EventDetailActivity.getStartIntentWithExtras(mContext, eventId, true));
        assertTrue(phone.waitFor(lastRowText, 5000));
        List<String> shown = texts(phone);
        phone.back();
        return shown;
    }

    @Test
    public void everyKindOfDetailRowShows() throws Exception {
        StandInServer.start();
        Phone phone = new Phone();
        phone.launch();
        List<String> shown = new ArrayList<>();
        // Each event supplies different row kinds; the text passed is the row shown last, which
        // the snapshot waits for.
        shown.addAll(openDetail(phone, "ev-live", "Kick off"));
        shown.addAll(openDetail(phone, "ev-result", "Full time"));
        shown.addAll(openDetail(phone, "ev-rugby", "DROP-GOAL"));
        shown.addAll(openDetail(phone, "ev-cricket", "Start of play"));

        for (String row : new String[]{
                "Kick off", "Half time", "Full time",                                // kick-off, half-time, full-time
                "Tom Archer (12') Red Lions",                                       // goal
                "38' Red Lions",                                                    // substitution
                "Yellow card",                                                      // booking
                "Match chat with the commentators",                                 // hosted huddle
                "Dev Raman is the 242nd fanatic to follow Red Lions v Blue Harbour!", // check-in
                "Finn Doyle (8') - Bay Sharks",                                     // try
                "CONVERSION", "PENALTY", "PENALTY TRY", "DROP-GOAL",                // rugby scores
                "Start of play", "Wicket! J. Parker 45 (30)", "End of play"}) {     // cricket
            // The message carries the whole snapshot, so a failure shows what was on screen.
            assertTrue(row + " in " + shown, shown.contains(row));
        }
    }

    @Test
    public void liveGoalsAndCheckInsReachTheDetailOpenedFromAList() throws Exception {
        StandInServer.start();
        Phone phone = new Phone();
        phone.launch();
        phone.menu("home");
        phone.tap("Trending");
        assertTrue(phone.waitFor("Red Lions", 5000));
        phone.tap("Red Lions");
        assertTrue(phone.current() instanceof EventDetailActivity);
        assertTrue(phone.waitFor("Kick off", 5000));
        phone.settle(500);

        // two goals in the same minute are two rows
        String first = "Ann" + System.nanoTime();
        String second = "Bob" + System.nanoTime();
        get("/stand-in/goal?eventid=ev-live&side=home&player=" + first);
        // The second goal's reply carries the scores after both goals, which serve as the expected
        // score lines.
        JsonObject scores = get("/stand-in/goal?eventid=ev-live&side=away&player=" + second)
                .getAsJsonObject().getAsJsonObject("match-detail").getAsJsonObject("scores");
        // The match is on "name (" because a goal row reads like "Tom Archer (12') Red Lions"; the
        // second goal is awaited first, and the first is then expected to be present already.
        assertTrue(waitUntil(phone, () -> texts(phone).stream().anyMatch(t -> t.startsWith(second + " (")), 5000));
        assertTrue(texts(phone).stream().anyMatch(t -> t.startsWith(first + " (")));
        EventCard eventCard = card(phone, "Red Lions");
        assertEquals(scores.get("home").getAsString(), text(eventCard, R.id.event_card_score_line_1));
        assertEquals(scores.get("away").getAsString(), text(eventCard, R.id.event_card_score_line_2));

        // another fan checks in: the count moves and the check-in is listed
        Accounts.User fan = StandInServer.start().accounts().create();
        fan.name = "Fan" + System.nanoTime();
        get("/event/checkin?eventid=ev-live&auth-galvezo-id=" + fan.id + "&auth-galvezo-token=" + fan.token);
        // The expected count is read back after the check-in, so the test assumes no starting
        // count.
        int checkins = get("/event/details?eventid=ev-live").getAsJsonObject().get("checkins").getAsInt();
        assertTrue(waitUntil(phone, () -> String.valueOf(checkins).equals(text(eventCard, R.id.event_card_checkin_count)), 5000));
        assertTrue(phone.waitFor(fan.name, 5000));

        // the stats screen shows the live score
        phone.tap("Stats");
        assertTrue(phone.current() instanceof EventStatsActivity);
        assertTrue(phone.waitFor("Blue Harbour", 5000));
        assertEquals(scores.get("away").getAsString(), text(phone.current().getWindow().getDecorView(), R.id.sub_title_score_right));
    }

    @Test
    public void detailsThatFailToLoadShowTheErrorAndATapRetries() throws Exception {
        StandInServer.start();
        Phone phone = new Phone();
        phone.launch();
        get("/stand-in/fail?path=/event/details&times=1");
        phone.start(EventDetailActivity.getStartIntentWithExtras(mContext, "ev-result", true));
        String error = mContext.getString(R.string.event_detail_load_error);
        assertTrue(phone.waitFor(error, 5000));
        // No rows are shown while the error is shown.
        assertEquals(null, phone.find("Full time"));

        phone.tap(error);
        assertTrue(phone.waitFor("Full time", 5000));
        assertEquals(null, phone.find(error));
        assertNotNull(phone.find("Blue Harbour"));
    }

    @Test
    public void statsOfAScoredEventWithoutTwoSidesShowItsTitle() throws Exception {
        StandInServer.start();
        Phone phone = new Phone();
        phone.launch();
        get("/stand-in/goal?eventid=ev-race&side=home");
        phone.start(new Intent(mContext, EventStatsActivity.class).putExtra(EventStatsActivity.INTENT_KEY_EVENT_ID, "ev-race"));
        // phone.screen() is the failure message, showing what was on screen.
        assertTrue(phone.screen(), phone.waitFor("Coastline Grand Prix", 5000));
        assertTrue(phone.current() instanceof EventStatsActivity);
    }

    @Test
    public void theEventsNewsCallReachesTheEventsNews() throws Exception {
        StandInServer.start();
        // The call is made without the UI, and only a non-null result is checked.
        assertNotNull(new EventsNewsCall().doGet("ev-live"));
    }

    @Test
    public void aDisconnectWhileARetryIsDueKeepsLiveScoresStopped() throws Exception {
        StandInServer server = StandInServer.start();
        // The phone is never launched here; it only drives settle and waitUntil.
        Phone phone = new Phone();
        // the live scores of screens opened before stop, as when the app goes to the background
        EventBus.getDefault().post(new ActivityCounter.ApplicationMovedIntoBackgroundEvent());
        phone.settle(500);
        LiveMatchDetailUpdater updater = new LiveMatchDetailUpdater();
        updater.connectAndStart();
        LiveScoresRouter.Score score = Model.getInstance().getLiveScoresRouter().getScore("ev-retry");
        // Publishing on every round means the wait does not depend on when the updater starts
        // listening; it ends once the home score reads 1.
        assertTrue(waitUntil(phone, () -> {
            server.publish("mobileScores", "actionEvent", Map.of("eventid", "ev-retry", "score_update", List.of("1", "0")));
            phone.settle(100);
            return "1".equals(score.getHome());
        }, 5000));

        // the connection drops, then the caller stops the updates before the retry is due
        updater.mConnectionCallbacks.onEvent("disconnected", new JSONObject(), null);
        updater.disconnectOnWorker();
        phone.settle(500);
        // The main looper's clock moves 11 seconds on, so any delayed task queued for the retry
        // runs now; a reconnect would let the next publish through.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        phone.settle(1000);
        server.publish("mobileScores", "actionEvent", Map.of("eventid", "ev-retry", "score_update", List.of("2", "0")));
        phone.settle(1000);
        // The home score staying at 1 shows the 2-0 update was not received.
        assertEquals("1", score.getHome());
    }
}
