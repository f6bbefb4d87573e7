/*
 * Loads web-seed.json at registration, with {base} replaced by the API address, into maps of
 * groups, teams, events and news and into the shared Accounts, turning the seed's relative minutes
 * into epoch seconds from the module's start. Handlers read and change these structures in place,
 * so likes, thumbs and check-ins last for the process and shape later replies. Group ids form a
 * parent chain; ancestors() and closure() expand ids upward, so a like or an eventgroupid filter
 * on a league also matches its teams and subgroups. List replies are filtered and sorted, then cut
 * by offset and limit (default 20) in page().
 */
package com.galvezo.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import com.galvezo.standin.StandInServer.Call;
import com.galvezo.standin.StandInServer.HttpError;

/**
 * Part of the stand-in server (see StandInServer): the app's web API — auth, users, likes and
 * friends, the news feeds, events, event groups and league tables — seeded from web-seed.json.
 * Replies use the app's {"response": ...} envelope, or {"error": ...} for a refusal. State is in
 * memory: set-likes changes the likes, the recommended feeds and the like flags; check-in and
 * check-out change the counts and are published on the "mobileCheckins" Pusher channel;
 * /stand-in/goal scores a goal in an event and publishes it on "mobileScores".
 */
final class WebApiModule {

    private static final String BASE = "http://" + StandInServer.HOST + ":" + StandInServer.API_PORT;
    private static final Set<String> VIDEO_TYPES = Set.of("espn-video", "astro-video", "youtube-official");

    /** The shape of web-seed.json. */
    static final class Seed {
        List<Group> groups;
        List<Attraction> attractions;
        List<SeedUser> users;
        List<Event> events;
        List<News> news;
        /** News-config name to the "adverts" block (ad unit ids) sent with its news lists. */
        Map<String, JsonObject> adverts = new HashMap<>();
    }

    static final class Group {
        String id, name, parent;
        int rank;
        boolean likeable;
        JsonElement leaguetable;
    }

    static final class Attraction {
        String id, name, group;
    }

    static final class SeedUser {
        String id, name, image, email, password, facebookId;
        boolean facebookOnly;
        List<String> friends = new ArrayList<>(), likes = new ArrayList<>();
    }

    static final class Event {
        String id, group, sport;
        int startMinutes, checkins;
        boolean ended;
        List<String> attractions = new ArrayList<>(), checkedIn = new ArrayList<>();
        JsonObject item, matchDetail, scorecard;
        List<InGame> ingame = new ArrayList<>();
        List<JsonObject> tweets = new ArrayList<>(), commentary = new ArrayList<>();
        transient long start;
        /** Checked-in user id to check-in time in seconds, in check-in order. */
        transient Map<String, Long> checkinTimes = new LinkedHashMap<>();
        transient List<Long> tweetTimes = new ArrayList<>();
    }

    static final class InGame {
        int minute;
        String type;
        JsonObject payload;
    }

    static final class News {
        int minutesAgo;
        List<String> tags = new ArrayList<>();
        String actor;
        JsonObject item;
        transient long datetime;
    }

    private final long mStart = now();
    private final Map<String, Group> mGroups = new LinkedHashMap<>();
    private final Map<String, Attraction> mAttractions = new LinkedHashMap<>();
    private final Map<String, Event> mEvents = new LinkedHashMap<>();
    private final List<News> mNews = new ArrayList<>();
    private final Map<String, JsonObject> mAdverts = new HashMap<>();
    /** User id to news item id to "up" or "down". */
    private final Map<String, Map<String, String>> mThumbs = new HashMap<>();
    private StandInServer mServer;
    private Accounts mAccounts;

    void register(StandInServer server) {
        mServer = server;
        mAccounts = server.accounts();
        load();

        // auth
        server.route("/auth/application", call -> {
            Accounts.User user = mAccounts.create();
            return ok(obj("userid", user.id, "token", user.token));
        });
        server.route("/auth/galvezo-login", this::login);
        server.route("/auth/galvezo-register", this::register);
        server.route("/auth/facebook", this::facebook);
        server.route("/auth/gplus", call -> socialReply(socialUser(call, call.required("auth-gplus-id"), false)));
        server.route("/auth/twitter", call -> socialReply(socialUser(call, call.required("auth-twitter-id"), true)));

        // user, likes, friends
        server.route("/user/has-likes", call -> {
            Accounts.User user = mAccounts.authenticate(call);
            return ok(obj("likes", likesIn(user, groupFilter(call)).size()));
        });
        server.route("/user/get-likes", call -> {
            Accounts.User user = mAccounts.authenticate(call);
            JsonArray out = new JsonArray();
            for (String id : likesIn(user, groupFilter(call))) {
                out.add(likeable(id, true));
            }
            return ok(out);
        });
        server.route("/user/set-likes", this::setLikes);
        server.route("/eventgroup/attractions", call -> {
            Accounts.User user = optionalUser(call);
            String group = call.required("eventgroupid");
            JsonArray out = new JsonArray();
            for (Attraction a : mAttractions.values()) {
                if (ancestors(a.group).contains(group)) {
                    out.add(likeable(a.id, user != null && user.likes.contains(a.id)));
                }
            }
            return ok(out);
        });
        server.route("/eventgroup/get-tree", call -> {
            Accounts.User user = optionalUser(call);
            return ok(groupTree(call, g -> true,
                    g -> g.likeable ? (Boolean) (user != null && user.likes.contains(g.id)) : null));
        });
        server.route("/user/friends", call -> ok(friendsJson(mAccounts.authenticate(call))));
        server.route("/user/register-device", call -> {
            mAccounts.authenticate(call).devices.add(call.required("device-token"));
            return ok(obj("device-registered", true));
        });
        server.route("/user/checkins", call -> {
            Accounts.User user = mAccounts.authenticate(call);
            return events(call, user, e -> e.checkinTimes.containsKey(user.id), byStart().reversed());
        });

        // news
        server.route("/news/all", call -> news(call, optionalUser(call), false));
        server.route("/news/recommended", call -> news(call, mAccounts.authenticate(call), true));
        server.route("/news/get-item", call -> ok(newsJson(newsItem(call), optionalUser(call))));
        server.route("/news/thumb-item", this::thumb);
        server.route("/news/item-friends", call -> {
            Accounts.User user = mAccounts.authenticate(call);
            JsonObject out = obj("all", friendsJson(user));
            addLikers(out, user, newsItem(call).tags);
            return ok(out);
        });
        server.route("/event/news", call -> {
            Event event = event(call);
            JsonArray out = new JsonArray();
            for (News n : newestFirst(mNews)) {
                JsonElement payloadEvent = n.item.has("payload") ? n.item.getAsJsonObject("payload").get("eventid") : null;
                if (n.tags.contains(event.group) || n.tags.stream().anyMatch(event.attractions::contains)
                        || (payloadEvent != null && event.id.equals(payloadEvent.getAsString()))) {
                    out.add(newsJson(n, null));
                }
            }
            return ok(out);
        });

        // events
        server.route("/events/trending", call -> events(call, optionalUser(call), e -> !e.ended,
                Comparator.comparingInt(WebApiModule::checkinCount).reversed().thenComparing(byStart())));
        server.route("/events/recommended", call -> {
            Accounts.User user = mAccounts.authenticate(call);
            return events(call, user, e -> !e.ended && isLiked(user, eventClosure(e)), byStart());
        });
        server.route("/events/by-eventgroup", call -> events(call, optionalUser(call), e -> !e.ended, byStart()));
        server.route("/events/results", call -> events(call, optionalUser(call), e -> e.ended, byStart().reversed()));
        server.route("/events/scores", call -> {
            JsonArray out = new JsonArray();
            for (String id : multiParams(call).getOrDefault("eventids[]", List.of())) {
                Event e = mEvents.get(id);
                if (e != null && e.matchDetail != null) {
                    out.add(obj("eventid", e.id, "score_update", arr(score(e, "home"), score(e, "away"))));
                }
            }
            return ok(out);
        });
        server.route("/event/details", call -> {
            Accounts.User user = optionalUser(call);
            Event e = event(call);
            JsonObject out = eventJson(e, user);
            out.addProperty("sport-type", e.sport);
            out.add("ingame-events", inGameJson(e, 0));
            out.add("checkin-history", checkinHistory(e, user, 0));
            JsonArray friends = new JsonArray();
            for (String id : e.checkinTimes.keySet()) {
                if (user != null && user.friends.contains(id)) {
                    friends.add(userJson(mAccounts.byId(id)));
                }
            }
            out.add("friends", friends);
            return ok(out);
        });
        server.route("/event/stream", this::stream);
        server.route("/event/checkin", call -> {
            Accounts.User user = mAccounts.authenticate(call);
            Event e = event(call);
            if (e.checkinTimes.containsKey(user.id)) {
                throw new HttpError(409, "Already checked in to this event");
            }
            e.checkinTimes.put(user.id, now());
            publishCheckins(e, user);
            return ok(obj("checked-in", true, "eventId", e.id));
        });
        server.route("/event/checkout", call -> {
            Accounts.User user = mAccounts.authenticate(call);
            Event e = event(call);
            if (e.checkinTimes.remove(user.id) != null) {
                publishCheckins(e, null);
            }
            return ok(obj("checked-out", true, "eventId", e.id));
        });
        server.route("/event/friends", call -> {
            Accounts.User user = mAccounts.authenticate(call);
            Event e = event(call);
            JsonArray checkedIn = new JsonArray();
            JsonArray other = new JsonArray();
            for (String id : e.checkinTimes.keySet()) {
                if (user.friends.contains(id)) {
                    checkedIn.add(friendJson(mAccounts.byId(id)));
                } else if (!id.equals(user.id)) {
                    other.add(friendJson(mAccounts.byId(id)));
                }
            }
            JsonObject out = obj("checked-in", checkedIn, "other", other, "all", friendsJson(user));
            addLikers(out, user, e.attractions);
            return ok(out);
        });

        // event groups
        server.route("/eventgroup/events", call -> ok(groupTree(call,
                g -> mEvents.values().stream().anyMatch(e -> !e.ended && e.group.equals(g.id)), g -> null)));
        server.route("/eventgroup/results", call -> ok(groupTree(call,
                g -> mEvents.values().stream().anyMatch(e -> e.ended && e.group.equals(g.id)), g -> null)));
        server.route("/eventgroup/leaguetables", call -> ok(groupTree(call, g -> g.leaguetable != null, g -> null)));
        server.route("/eventgroup/leaguetable", call -> {
            Group g = mGroups.get(call.param("eventgroupid"));
            // Without an "_id" in the reply the app shows no tables.
            return g == null || g.leaguetable == null ? ok(new JsonArray())
                    : ok(obj("_id", g.id, "name", g.name, "data", g.leaguetable));
        });
        server.route("/static/video-eventgroups.json", call -> ok(groupTree(call,
                g -> mNews.stream().anyMatch(n -> VIDEO_TYPES.contains(type(n)) && closure(n.tags).contains(g.id)), g -> null)));
        server.routePrefix("/static/app-config/", call -> obj("launchAd", false));

        // test hook: a goal in an event, as the live feed would bring it
        server.route("/stand-in/goal", this::goal);
    }

    // ---- seed

    private void load() {
        String text = StandInServer.readResource("web-seed.json").replace("{base}", BASE);
        Seed seed = new Gson().fromJson(text, Seed.class);
        for (Group g : seed.groups) {
            mGroups.put(g.id, g);
        }
        for (Attraction a : seed.attractions) {
            mAttractions.put(a.id, a);
        }
        for (SeedUser s : seed.users) {
            Accounts.User user = mAccounts.seed(s.id, s.name);
            user.avatar = s.image;
            user.email = s.email;
            user.password = s.password;
            user.fbId = s.facebookId;
            user.facebookOnly = s.facebookOnly;
            user.likes.addAll(s.likes);
            user.friends.addAll(s.friends);
        }
        for (Event e : seed.events) {
            e.start = mStart + e.startMinutes * 60L;
            // seeded check-ins ten minutes apart, the last one ten minutes ago
            for (int i = 0; i < e.checkedIn.size(); i++) {
                e.checkinTimes.put(e.checkedIn.get(i), mStart - 600L * (e.checkedIn.size() - i));
            }
            for (JsonObject tweet : e.tweets) {
                long secs = mStart - tweet.remove("minutesAgo").getAsLong() * 60L;
                tweet.addProperty("created_at", twitterDate(secs));
                e.tweetTimes.add(secs);
            }
            mEvents.put(e.id, e);
        }
        mAdverts.putAll(seed.adverts);
        for (News n : seed.news) {
            n.datetime = mStart - n.minutesAgo * 60L;
            mNews.add(n);
        }
    }

    // ---- auth

    private Object login(Call call) {
        Accounts.User user = mAccounts.byEmail(call.param("auth-galvezo-username"));
        if (user == null || user.password == null || !user.password.equals(call.param("auth-galvezo-password"))) {
            throw new HttpError(401, "Invalid email or password");
        }
        return ok(obj("id", user.id, "auth-token", user.token, "name", user.name, "image", user.avatar,
                "likes", user.likes.size()));
    }

    private Object register(Call call) {
        String email = call.required("email");
        if (mAccounts.byEmail(email) != null) {
            throw new HttpError(409, "This email is already registered");
        }
        // The app's own user becomes the registered one, keeping its likes, unless it already is
        // a registered user.
        Accounts.User user = optionalUser(call);
        if (user == null || user.password != null) {
            user = mAccounts.create();
        }
        user.email = email;
        user.password = call.required("password");
        user.name = (call.required("first-name") + " " + Objects.toString(call.param("last-name"), "")).trim();
        if (call.files.containsKey("user-image")) {
            user.avatar = BASE + "/static/user-image/" + user.id + ".png";
        }
        return ok(obj("id", user.id, "token", user.token, "name", user.name, "image", user.avatar));
    }

    private Object facebook(Call call) {
        call.required("auth-facebook-token");
        // The stand-in's Facebook tokens are new on every login, so the link goes to the caller.
        Accounts.User user = call.param("auth-galvezo-id") == null ? mAccounts.create() : mAccounts.authenticate(call);
        if (user.fbId == null) {
            user.fbId = "fb-" + user.id;
        }
        if (user.name == null) {
            user.name = "Fan " + user.id;
        }
        // Its Facebook friends are everyone else with a Facebook id: the users who have linked
        // Facebook and the seed's Facebook friends who are not on the app.
        for (Accounts.User other : mAccounts.all()) {
            if (other != user && other.fbId != null) {
                user.friends.add(other.id);
                other.friends.add(user.id);
            }
        }
        return ok(obj("id", user.id, "token", user.token, "likes", user.likes.isEmpty() ? 0 : 1,
                "facebookid", user.fbId, "name", user.name, "friends", friendsJson(user)));
    }

    /** The user that has this Twitter or Google+ id, else the caller (or a new user) given it. */
    private Accounts.User socialUser(Call call, String socialId, boolean twitter) {
        for (Accounts.User user : mAccounts.all()) {
            if (socialId.equals(twitter ? user.twitterId : user.gplusId)) {
                return user;
            }
        }
        Accounts.User user = call.param("auth-galvezo-id") == null ? mAccounts.create() : mAccounts.authenticate(call);
        if (twitter) {
            user.twitterId = socialId;
        } else {
            user.gplusId = socialId;
        }
        if (user.name == null) {
            user.name = "Fan " + user.id;
        }
        return user;
    }

    private static Object socialReply(Accounts.User user) {
        return ok(obj("id", user.id, "token", user.token, "likes", user.likes.isEmpty() ? 0 : 1));
    }

    /** The caller when the call carries auth params (which must then be valid), else null. */
    private Accounts.User optionalUser(Call call) {
        return call.param("auth-galvezo-id") == null ? null : mAccounts.authenticate(call);
    }

    // ---- likes and friends

    private Object setLikes(Call call) {
        Accounts.User user = mAccounts.authenticate(call);
        Map<String, List<String>> params = multiParams(call);
        int added = changeLikes(user, params.get("add[]"), mAttractions.keySet(), true);
        int deleted = changeLikes(user, params.get("delete[]"), mAttractions.keySet(), false);
        int groupsAdded = changeLikes(user, params.get("add-eventgroups[]"), mGroups.keySet(), true);
        int groupsDeleted = changeLikes(user, params.get("delete-eventgroups[]"), mGroups.keySet(), false);
        return ok(obj("has-likes", !user.likes.isEmpty(), "likes-added", added, "likes-deleted", deleted,
                "eventgroup-likes-added", groupsAdded, "eventgroup-likes-deleted", groupsDeleted));
    }

    private static int changeLikes(Accounts.User user, List<String> ids, Set<String> known, boolean add) {
        int changed = 0;
        for (String id : ids == null ? List.<String>of() : ids) {
            if (known.contains(id) && (add ? user.likes.add(id) : user.likes.remove(id))) {
                changed++;
            }
        }
        return changed;
    }

    /** The user's likes inside a group (all of them for a null group). */
    private List<String> likesIn(Accounts.User user, String group) {
        return user.likes.stream().filter(id -> group == null || closure(List.of(id)).contains(group))
                .collect(Collectors.toList());
    }

    private JsonObject likeable(String id, boolean liked) {
        Attraction a = mAttractions.get(id);
        return a != null ? obj("id", id, "name", a.name, "type", "attraction", "liked", liked)
                : obj("id", id, "name", mGroups.get(id).name, "type", "eventgroup", "liked", liked);
    }

    private static boolean isLiked(Accounts.User user, Set<String> closure) {
        return user.likes.stream().anyMatch(closure::contains);
    }

    /** For each liked team or group: the friends who like it, keyed by its name. */
    private void addLikers(JsonObject out, Accounts.User user, List<String> ids) {
        for (String id : ids) {
            JsonArray likers = new JsonArray();
            for (String friendId : user.friends) {
                Accounts.User friend = mAccounts.byId(friendId);
                if (friend.likes.contains(id)) {
                    likers.add(friendJson(friend));
                }
            }
            if (likers.size() > 0) {
                out.add(mAttractions.containsKey(id) ? mAttractions.get(id).name : mGroups.get(id).name, likers);
            }
        }
    }

    private JsonArray friendsJson(Accounts.User user) {
        JsonArray out = new JsonArray();
        for (String id : user.friends) {
            out.add(friendJson(mAccounts.byId(id)));
        }
        return out;
    }

    private static JsonObject userJson(Accounts.User user) {
        return obj("id", user.id, "name", user.name, "image", user.avatar);
    }

    private static JsonObject friendJson(Accounts.User user) {
        JsonObject out = userJson(user);
        out.addProperty("primary", !user.facebookOnly);
        out.addProperty("facebookid", user.fbId);
        out.addProperty("chat", true);
        return out;
    }

    // ---- news

    private Object news(Call call, Accounts.User user, boolean recommended) {
        String group = groupFilter(call);
        boolean videoOnly = String.valueOf(call.param("news-config")).endsWith("-video");
        List<News> list = newestFirst(mNews).stream()
                .filter(n -> !videoOnly || VIDEO_TYPES.contains(type(n)))
                .filter(n -> group == null || closure(n.tags).contains(group))
                .filter(n -> !recommended || newsLiked(user, n)
                        || (n.actor != null && (n.actor.equals(user.id) || user.friends.contains(n.actor))))
                .collect(Collectors.toList());
        JsonArray out = new JsonArray();
        for (News n : page(list, call)) {
            out.add(newsJson(n, user));
        }
        JsonObject reply = ok(out);
        JsonObject adverts = mAdverts.get(call.param("news-config"));
        if (adverts != null) {
            reply.add("adverts", adverts.deepCopy());
        }
        return reply;
    }

    /** News about a liked team or group, or about the league of a liked team. */
    private boolean newsLiked(Accounts.User user, News n) {
        Set<String> about = closure(n.tags);
        return user.likes.stream().anyMatch(id -> about.contains(id)
                || (mAttractions.containsKey(id) && about.contains(mAttractions.get(id).group)));
    }

    private JsonObject newsJson(News n, Accounts.User user) {
        JsonObject out = n.item.deepCopy();
        out.addProperty("datetime", n.datetime);
        String thumb = user == null ? null : mThumbs.getOrDefault(user.id, Map.of()).get(itemId(n));
        if (thumb != null) {
            out.addProperty("userthumb", thumb);
        }
        return out;
    }

    private Object thumb(Call call) {
        Accounts.User user = mAccounts.authenticate(call);
        String id = itemId(newsItem(call));
        String type = call.required("type");
        if (!type.equals("up") && !type.equals("down")) {
            throw new HttpError(400, "type must be up or down");
        }
        Map<String, String> thumbs = mThumbs.computeIfAbsent(user.id, k -> new HashMap<>());
        String previous = thumbs.get(id);
        String status;
        if (type.equals(previous)) {
            thumbs.remove(id);
            status = "deleted";
        } else {
            thumbs.put(id, type);
            status = previous == null ? "created" : "updated";
        }
        return ok(obj("status", status));
    }

    private News newsItem(Call call) {
        String id = call.required("itemid");
        for (News n : mNews) {
            if (id.equals(itemId(n))) {
                return n;
            }
        }
        throw new HttpError(404, "News item not found");
    }

    private static String itemId(News n) {
        return n.item.get("itemid").getAsString();
    }

    private static String type(News n) {
        return n.item.get("type").getAsString();
    }

    private static List<News> newestFirst(List<News> news) {
        return news.stream().sorted(Comparator.comparingLong((News n) -> n.datetime).reversed()).collect(Collectors.toList());
    }

    // ---- events

    private Object events(Call call, Accounts.User user, Predicate<Event> keep, Comparator<Event> order) {
        String group = groupFilter(call);
        String team = call.param("eventteamid");
        List<Event> list = mEvents.values().stream().filter(keep)
                .filter(e -> group == null || ancestors(e.group).contains(group))
                .filter(e -> team == null || e.attractions.contains(team))
                .sorted(order).collect(Collectors.toList());
        JsonArray out = new JsonArray();
        for (Event e : page(list, call)) {
            out.add(eventJson(e, user));
        }
        return ok(out);
    }

    private JsonObject eventJson(Event e, Accounts.User user) {
        JsonObject out = e.item.deepCopy();
        out.addProperty("id", e.id);
        out.addProperty("datetime", e.start);
        out.addProperty("ended", e.ended);
        out.addProperty("checkins", checkinCount(e));
        out.addProperty("checked-in", user != null && e.checkinTimes.containsKey(user.id));
        JsonArray attractions = new JsonArray();
        for (String id : e.attractions) {
            attractions.add(obj("id", id, "name", mAttractions.get(id).name));
        }
        out.add("attractions", attractions);
        out.add("eventgroups", arr(obj("id", e.group, "name", mGroups.get(e.group).name)));
        // The app reads an empty array as no match detail.
        out.add("match-detail", e.matchDetail == null ? new JsonArray() : e.matchDetail.deepCopy());
        return out;
    }

    /**
     * The event's update stream. The first request (no tweets-since) gets everything since
     * "datetime": in-game events, check-ins, tweets; later ones get the tweets newer than
     * tweets-since (new in-game events and check-ins come over Pusher). Commentary is sent from
     * the commentary-since'th item on.
     */
    private Object stream(Call call) {
        Accounts.User user = optionalUser(call);
        Event e = event(call);
        String since = call.param("tweets-since");
        long from = since == null && call.param("datetime") != null ? Long.parseLong(call.param("datetime")) : 0;
        int limit = intParam(call, "limit", 10);
        JsonArray tweets = new JsonArray();
        for (int i = e.tweets.size() - 1; i >= 0 && tweets.size() < limit; i--) {
            JsonObject tweet = e.tweets.get(i);
            if (since != null ? Long.parseLong(tweet.get("id_str").getAsString()) > Long.parseLong(since)
                    : e.tweetTimes.get(i) >= from) {
                tweets.add(tweet);
            }
        }
        JsonArray commentary = new JsonArray();
        for (int i = intParam(call, "commentary-since", 0); i < e.commentary.size(); i++) {
            commentary.add(e.commentary.get(i));
        }
        JsonObject out = obj("tweets", tweets, "commentary", commentary);
        if (since == null) {
            out.add("ingame-events", inGameJson(e, from));
            out.add("checkins", checkinHistory(e, user, from));
        }
        if (e.scorecard != null) {
            out.add("scorecard", e.scorecard);
        }
        return ok(out);
    }

    /** In-game events from a time on, newest first. */
    private static JsonArray inGameJson(Event e, long from) {
        JsonArray out = new JsonArray();
        for (int i = e.ingame.size() - 1; i >= 0; i--) {
            if (e.start + e.ingame.get(i).minute * 60L >= from) {
                out.add(inGameJson(e, e.ingame.get(i)));
            }
        }
        return out;
    }

    private static JsonObject inGameJson(Event e, InGame event) {
        return obj("eventid", e.id, "sport", e.sport, "type", event.type, "datetime", e.start + event.minute * 60L,
                "payload", event.payload);
    }

    /** Check-ins from a time on, newest first, numbered after the event's seeded count. */
    private JsonArray checkinHistory(Event e, Accounts.User user, long from) {
        List<Map.Entry<String, Long>> list = new ArrayList<>(e.checkinTimes.entrySet());
        JsonArray out = new JsonArray();
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getValue() >= from) {
                Accounts.User who = mAccounts.byId(list.get(i).getKey());
                out.add(obj("_id", who.id, "name", who.name, "image", who.avatar, "number", String.valueOf(e.checkins + i + 1),
                        "datetime", list.get(i).getValue(), "friend", user != null && user.friends.contains(who.id)));
            }
        }
        return out;
    }

    private void publishCheckins(Event e, Accounts.User user) {
        // The app reads a "user" that is not an object as no user.
        JsonElement who = user == null ? new JsonArray()
                : obj("_id", obj("$id", user.id), "name", user.name, "image", user.avatar);
        mServer.publish("mobileCheckins", "checkinUpdate", obj("checkins", checkinCount(e), "eventid", e.id, "user", who));
    }

    private Object goal(Call call) {
        Event e = event(call);
        String side = "away".equals(call.param("side")) ? "away" : "home";
        if (e.matchDetail == null) {
            e.matchDetail = obj("status", "live", "scores", obj("type", e.sport, "home", "0", "away", "0"));
        }
        JsonObject scores = e.matchDetail.getAsJsonObject("scores");
        scores.addProperty(side, String.valueOf(Integer.parseInt(score(e, side)) + 1));
        InGame goal = new InGame();
        goal.minute = (int) Math.max(0, (now() - e.start) / 60);
        goal.type = "goal";
        goal.payload = obj("minute", String.valueOf(goal.minute), "side", side,
                "scores", obj("home", score(e, "home"), "away", score(e, "away")),
                "player", call.param("player") == null ? "Stand-in Striker" : call.param("player"), "playerNo", "9",
                "thumb", BASE + "/static/img/goal.png");
        e.ingame.add(goal);
        mServer.publish("mobileScores", "actionEvent", obj("eventid", e.id, "score_update", arr(score(e, "home"), score(e, "away"))));
        mServer.publish("mobileScores", "ingame-event", inGameJson(e, goal));
        return ok(eventJson(e, null));
    }

    private static String score(Event e, String side) {
        JsonObject scores = e.matchDetail.getAsJsonObject("scores");
        JsonObject from = scores.has(side) ? scores : scores.getAsJsonObject("data");
        return from != null && from.has(side) ? from.get(side).getAsString() : "0";
    }

    private Event event(Call call) {
        Event e = mEvents.get(call.required("eventid"));
        if (e == null) {
            throw new HttpError(404, "Event not found");
        }
        return e;
    }

    private static int checkinCount(Event e) {
        return e.checkins + e.checkinTimes.size();
    }

    private static Comparator<Event> byStart() {
        return Comparator.comparingLong(e -> e.start);
    }

    // ---- event groups

    /**
     * The tree under the call's eventgroupid (or from the roots), keeping the groups that pass
     * keep or have children that do; a leaf eventgroupid gives that group itself.
     */
    private JsonArray groupTree(Call call, Predicate<Group> keep, Function<Group, Boolean> liked) {
        String root = groupFilter(call);
        if (root != null && children(root).isEmpty()) {
            Group g = mGroups.get(root);
            return keep.test(g) ? arr(groupJson(g, new JsonArray(), liked)) : new JsonArray();
        }
        return tree(root, keep, liked);
    }

    private JsonArray tree(String parent, Predicate<Group> keep, Function<Group, Boolean> liked) {
        JsonArray out = new JsonArray();
        for (Group g : children(parent)) {
            JsonArray kids = tree(g.id, keep, liked);
            if (kids.size() > 0 || keep.test(g)) {
                out.add(groupJson(g, kids, liked));
            }
        }
        return out;
    }

    private JsonObject groupJson(Group g, JsonArray children, Function<Group, Boolean> liked) {
        Set<String> within = mGroups.keySet().stream().filter(id -> ancestors(id).contains(g.id)).collect(Collectors.toSet());
        JsonObject out = obj("id", g.id, "name", g.name, "eventgroup", g.parent, "rank", g.rank,
                "leaguetable", g.leaguetable != null,
                "events", mEvents.values().stream().filter(e -> !e.ended && within.contains(e.group)).count(),
                "results", mEvents.values().stream().filter(e -> e.ended && within.contains(e.group)).count(),
                "attractions", mAttractions.values().stream().filter(a -> within.contains(a.group)).count());
        if (children.size() > 0) {
            out.add("children", children);
        }
        Boolean isLiked = liked.apply(g);
        if (isLiked != null) {
            out.addProperty("liked", isLiked);
        }
        return out;
    }

    private List<Group> children(String parent) {
        return mGroups.values().stream().filter(g -> Objects.equals(g.parent, parent))
                .sorted(Comparator.comparingInt(g -> g.rank)).collect(Collectors.toList());
    }

    /** The group and the groups above it. */
    private List<String> ancestors(String groupId) {
        List<String> out = new ArrayList<>();
        for (Group g = mGroups.get(groupId); g != null; g = mGroups.get(g.parent)) {
            out.add(g.id);
        }
        return out;
    }

    /** Team and group ids, with the groups they belong to: what a like or a group filter matches. */
    private Set<String> closure(List<String> ids) {
        Set<String> out = new LinkedHashSet<>();
        for (String id : ids) {
            Attraction a = mAttractions.get(id);
            out.add(id);
            out.addAll(ancestors(a != null ? a.group : id));
        }
        return out;
    }

    private Set<String> eventClosure(Event e) {
        List<String> ids = new ArrayList<>(e.attractions);
        ids.add(e.group);
        return closure(ids);
    }

    /** The call's eventgroupid when it names a known group; an unknown one filters nothing. */
    private String groupFilter(Call call) {
        String id = call.param("eventgroupid");
        return mGroups.containsKey(id) ? id : null;
    }

    // ---- helpers

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    private static String twitterDate(long secs) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(secs * 1000L));
    }

    private static int intParam(Call call, String name, int fallback) {
        String value = call.param(name);
        return value == null || value.isEmpty() ? fallback : Integer.parseInt(value);
    }

    private static <T> List<T> page(List<T> list, Call call) {
        int offset = Math.min(intParam(call, "offset", 0), list.size());
        return list.subList(offset, Math.min(list.size(), offset + intParam(call, "limit", 20)));
    }

    /** Query parameters that repeat, such as add[]. */
    private static Map<String, List<String>> multiParams(Call call) {
        Map<String, List<String>> out = new HashMap<>();
        String query = call.exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                out.computeIfAbsent(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), k -> new ArrayList<>())
                        .add(URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    private static JsonObject ok(JsonElement response) {
        return obj("response", response);
    }

    private static JsonObject obj(Object... keysAndValues) {
        JsonObject out = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            out.add((String) keysAndValues[i], json(keysAndValues[i + 1]));
        }
        return out;
    }

    private static JsonArray arr(Object... values) {
        JsonArray out = new JsonArray();
        for (Object value : values) {
            out.add(json(value));
        }
        return out;
    }

    private static JsonElement json(Object value) {
        if (value == null) {
            return JsonNull.INSTANCE;
        } else if (value instanceof JsonElement) {
            return (JsonElement) value;
        } else if (value instanceof Number) {
            return new JsonPrimitive((Number) value);
        } else if (value instanceof Boolean) {
            return new JsonPrimitive((Boolean) value);
        }
        return new JsonPrimitive(value.toString());
    }
}
