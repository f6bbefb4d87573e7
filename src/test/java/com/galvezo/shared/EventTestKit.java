package com.galvezo.shared;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.shared.remote.AccountHelper;
import com.galvezo.shared.ui.view.custom.EventCard;
import com.galvezo.start.Phone;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the event tests share: calls to the stand-in's web API and reading the event screens.
 */
public final class EventTestKit {

    private static final String API = "http://127.0.0.1:18080";

    private EventTestKit() {
    }

    /** A GET on the stand-in's web API; gives the reply's "response" (or the whole reply). */
    public static JsonElement get(String pathAndQuery) throws IOException {
        // The status is read first so that replies of 400 and above come from the error stream and
        // still give their JSON body instead of throwing.
        HttpURLConnection connection = (HttpURLConnection) new URL(API + pathAndQuery).openConnection();
        int status = connection.getResponseCode();
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            JsonElement reply = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            // "response" is unwrapped only from an object reply that has it. An array or error
            // reply comes back whole.
            return reply.isJsonObject() && reply.getAsJsonObject().has("response")
                    ? reply.getAsJsonObject().get("response") : reply;
        }
    }

    /** The GET made as the app's own user. */
    public static JsonObject getAsAppUser(String pathAndQuery) throws IOException {
        // The auth is appended with "&", so pathAndQuery must already contain a "?" query. A reply
        // that is not an object throws here.
        return get(pathAndQuery + "&auth-galvezo-id=" + AccountHelper.getAuthId()
                + "&auth-galvezo-token=" + AccountHelper.getAuthToken()).getAsJsonObject();
    }

    /** The day heading a grouped event list puts over an event starting at that time. */
    public static String dayHeading(long startSecs) {
        // The day is taken in the default zone, the same zone LocalDate.now() uses. A run that
        // crosses midnight can see the heading change.
        LocalDate day = Instant.ofEpochSecond(startSecs).atZone(ZoneId.systemDefault()).toLocalDate();
        if (day.equals(LocalDate.now())) {
            return "Today";
        } else if (day.equals(LocalDate.now().plusDays(1))) {
            return "Tomorrow";
        }
        // Any other day is given as weekday, month and day, for example "Saturday March 4".
        // Seconds are turned into milliseconds for Date, for example 1_000_000 becomes
        // 1_000_000_000.
        return new SimpleDateFormat("EEEE MMMM d").format(new Date(startSecs * 1000L));
    }

    /** The shown event card whose first line names that team. */
    public static EventCard card(Phone phone, String team) {
        View line = phone.find(team);
        // Walks up the ancestors and stops at the root, whose parent is not a View.
        for (View v = line; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v instanceof EventCard) {
                return (EventCard) v;
            }
        }
        throw new AssertionError("no event card shows " + team);
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The day heading above the list row that holds view. */
    public static String headingAbove(View view) {
        View row = view;
        // Climbs to the list's direct child. If no ListView is above it, the cast fails once the
        // parent is no longer a View.
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView list = (ListView) row.getParent();
        // Starts at the row itself, so a heading row gives its own text. Only laid-out children
        // are searched, so the heading must be on screen.
        for (int i = list.indexOfChild(row); i >= 0; i--) {
            View heading = list.getChildAt(i).findViewById(R.id.list_item_event_group_heading_text);
            // Event lists and result lists use different heading ids.
            if (heading == null) {
                heading = list.getChildAt(i).findViewById(R.id.list_item_results_group_heading_text);
            }
            if (heading != null) {
                return ((TextView) heading).getText().toString();
            }
        }
        throw new AssertionError("no heading above " + view);
    }

    /** The texts of the shown text views under root, in screen order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        // Hidden views and everything under them are skipped. The order is depth-first, a parent
        // before its children.
        if (root.isShown()) {
            if (root instanceof TextView) {
                out.add(((TextView) root).getText().toString());
            }
            if (root instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                    out.addAll(texts(((ViewGroup) root).getChildAt(i)));
                }
            }
        }
        return out;
    }

    public static List<String> texts(Phone phone) {
        return texts(phone.current().getWindow().getDecorView());
    }

    /** Lets the app run until the condition holds (or ms pass); true when it does. */
    public static boolean waitUntil(Phone phone, BooleanSupplier condition, long ms) {
        // Checks the condition before every wait, so a condition already true costs no time. The
        // last settle can run up to 200 ms past ms.
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            phone.settle(200);
        }
        return true;
    }
}
