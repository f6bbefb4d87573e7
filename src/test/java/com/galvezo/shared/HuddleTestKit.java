package com.galvezo.shared;

import com.galvezo.shared.remote.AccountHelper;
import com.galvezo.standin.StandInServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * What the huddle tests share: the stand-in's huddle APIs called as another user (or as the app's
 * own user), as that user's phone would call them.
 */
public final class HuddleTestKit {

    /**
     * The two huddle APIs listen on separate ports. HOSTED ends in huddles/, so its paths start at
     * a huddle id.
     */
    private static final String PRIVATE = "http://127.0.0.1:18081/galvezo-huddle/v1.0/";
    private static final String HOSTED = "http://127.0.0.1:18082/galvezo-hosted-huddle/v1.0/huddles/";

    private HuddleTestKit() {
    }

    /** The auth query of a seed user (u-ben, ...) or, for null, of the app's own user. */
    public static String auth(String userId) throws IOException {
        // A seed user's token comes from the server's accounts, so start() here also gives the
        // server the tests already run.
        return userId == null
                ? "auth-galvezo-id=" + AccountHelper.getAuthId() + "&auth-galvezo-token=" + AccountHelper.getAuthToken()
                : "auth-galvezo-id=" + userId + "&auth-galvezo-token=" + StandInServer.start().accounts().byId(userId).token;
    }

    /** A GET on the private-huddle API, e.g. "unread/?"; the reply as JSON. */
    public static JsonElement privateGet(String userId, String pathAndQuery) throws IOException {
        // The auth is joined with "&", so pathAndQuery must end with "?" or an open query, as in
        // "unread/?".
        return call("GET", PRIVATE + pathAndQuery + "&" + auth(userId), null);
    }

    /** Another user's message in a private huddle. */
    public static JsonElement sendPrivate(String userId, String huddleId, String text) throws IOException {
        // The originid marks the message as coming from another device, not from the app.
        return privateGet(userId, "groups/" + huddleId + "/messages/insert/?originid=other-phone&text=" + enc(text));
    }

    /** A GET on the hosted-huddle API; the reply's "response". */
    public static JsonElement hostedGet(String pathAndQuery) throws IOException {
        // Sent without auth. A reply without "response" gives null.
        return call("GET", HOSTED + pathAndQuery, null).getAsJsonObject().get("response");
    }

    /** Another user's message in a hosted huddle. */
    public static JsonElement sendHosted(String userId, String huddleId, String text) throws IOException {
        // The auth goes in the query and the message goes in the form body.
        return call("POST", HOSTED + huddleId + "/messages/?" + auth(userId), "originid=other-phone&text=" + enc(text));
    }

    private static String enc(String text) {
        // Form encoding, so spaces become "+".
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    private static JsonElement call(String method, String url, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        // doOutput is set only when there is a body, since HttpURLConnection would turn a GET with
        // output into a POST.
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = connection.getResponseCode();
        // As in EventTestKit.get: an error status still yields its JSON body.
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
