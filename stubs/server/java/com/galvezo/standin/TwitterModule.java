package com.galvezo.standin;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Part of the stand-in server (see StandInServer): the few Twitter endpoints the app's twitter4j
 * calls reach when pointed at http://host:18080/twitter/ — the OAuth 1.0a sign-in (request token,
 * authorize page, access token), verify_credentials for the screen name, and statuses/update for
 * replies. Every sign-in gives the one stand-in Twitter account; signatures are not checked.
 * Posted tweets are kept and can be read back from statuses/user_timeline.json.
 */
final class TwitterModule {

    static final long TWITTER_USER_ID = 770001L;
    static final String TWITTER_SCREEN_NAME = "standin_fan";
    static final String TWITTER_NAME = "Stand-in Fan";

    private static final String CALLBACK_DEFAULT = "oauth://t4jsample";

    /** oauth_callback of each request token, by token. */
    private final Map<String, String> mCallbacks = new LinkedHashMap<String, String>();
    private final List<Map<String, Object>> mTweets = new ArrayList<Map<String, Object>>();
    private final AtomicLong mNextTweetId = new AtomicLong(990000000000000000L);

    void register(StandInServer server) {
        server.route("/twitter/oauth/request_token", call -> {
            String token = "req" + UUID.randomUUID().toString().replace("-", "");
            String callback = oauthParam(call, "oauth_callback");
            mCallbacks.put(token, callback == null ? CALLBACK_DEFAULT : callback);
            return form(call, "oauth_token=" + token + "&oauth_token_secret=" + UUID.randomUUID().toString().replace("-", "")
                    + "&oauth_callback_confirmed=true");
        });
        StandInServer.Handler authorize = call -> {
            String token = call.required("oauth_token");
            String callback = mCallbacks.get(token);
            if (callback == null) {
                throw new StandInServer.HttpError(401, "unknown request token");
            }
            String target = callback + (callback.contains("?") ? "&" : "?") + "oauth_token=" + token
                    + "&oauth_verifier=ver" + token.substring(3, 15);
            // The sign-in is granted at once: a redirect to the callback, with a link for clients
            // that do not follow it.
            call.status = 302;
            call.contentType = "text/html; charset=utf-8";
            call.exchange.getResponseHeaders().set("Location", target);
            return "<html><body><p>Sign in as @" + TWITTER_SCREEN_NAME + "</p><a id=\"allow\" href=\"" + target
                    + "\">Authorize app</a></body></html>";
        };
        server.route("/twitter/oauth/authorize", authorize);
        server.route("/twitter/oauth/authenticate", authorize);
        server.route("/twitter/oauth/access_token", call -> {
            String token = oauthParam(call, "oauth_token");
            if (token == null || mCallbacks.remove(token) == null) {
                throw new StandInServer.HttpError(401, "invalid request token");
            }
            // twitter4j reads the user id back from the part of the token before the dash.
            return form(call, "oauth_token=" + TWITTER_USER_ID + "-" + UUID.randomUUID().toString().replace("-", "")
                    + "&oauth_token_secret=" + UUID.randomUUID().toString().replace("-", "")
                    + "&user_id=" + TWITTER_USER_ID + "&screen_name=" + TWITTER_SCREEN_NAME);
        });
        server.route("/twitter/1.1/account/verify_credentials.json", call -> user());
        server.route("/twitter/1.1/users/show.json", call -> user());
        // Every status is stored, repeats included; Twitter rejects a status that duplicates a
        // recent one from the same account.
        server.route("/twitter/1.1/statuses/update.json", call -> {
            String text = call.required("status");
            Map<String, Object> status = new LinkedHashMap<String, Object>();
            long id = mNextTweetId.incrementAndGet();
            status.put("id", id);
            status.put("id_str", String.valueOf(id));
            status.put("created_at", new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH).format(new Date()));
            status.put("text", text);
            String replyTo = call.param("in_reply_to_status_id");
            status.put("in_reply_to_status_id", replyTo == null ? null : Long.valueOf(replyTo));
            status.put("in_reply_to_status_id_str", replyTo);
            status.put("user", user());
            mTweets.add(0, status);
            return status;
        });
        // Query parameters such as count are ignored and every posted tweet comes back; Twitter
        // returns at most count tweets, 20 by default.
        server.route("/twitter/1.1/statuses/user_timeline.json", call -> mTweets);
    }

    private static Map<String, Object> user() {
        Map<String, Object> user = new LinkedHashMap<String, Object>();
        user.put("id", TWITTER_USER_ID);
        user.put("id_str", String.valueOf(TWITTER_USER_ID));
        user.put("name", TWITTER_NAME);
        user.put("screen_name", TWITTER_SCREEN_NAME);
        user.put("created_at", "Mon Jan 05 10:00:00 +0000 2015");
        return user;
    }

    /** An OAuth parameter from the Authorization header (where twitter4j puts them) or the form. */
    private static String oauthParam(StandInServer.Call call, String name) {
        String header = call.exchange.getRequestHeaders().getFirst("Authorization");
        if (header != null && header.startsWith("OAuth ")) {
            for (String pair : header.substring(6).split(",")) {
                String[] kv = pair.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(name)) {
                    return URLDecoder.decode(kv[1].replace("\"", ""), StandardCharsets.UTF_8);
                }
            }
        }
        return call.param(name);
    }

    private static String form(StandInServer.Call call, String body) {
        call.contentType = "text/plain; charset=utf-8";
        return body;
    }
}
