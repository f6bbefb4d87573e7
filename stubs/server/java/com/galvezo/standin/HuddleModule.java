package com.galvezo.standin;

import com.galvezo.standin.StandInServer.Call;
import com.galvezo.standin.StandInServer.HttpError;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.ToLongFunction;

/**
 * Part of the stand-in server (see StandInServer): the private-huddle API (/galvezo-huddle/v1.0/,
 * flat JSON replies) and the hosted-huddle API (/galvezo-hosted-huddle/v1.0/huddles/, replies in
 * the {"response": ...} envelope), seeded from huddle-seed.json and kept in memory. Message lists
 * are newest first. New private huddles and messages are published on the members' Pusher
 * channels "user_<id>" (events newChatGroup / groupMessage), hosted messages on "huddle_<id>"
 * (event message). A refused request gets a 4xx status and {"error": ...}. Another user's message
 * is sent the same way the app sends one, with that user's auth-galvezo-id and -token.
 */
final class HuddleModule {

    private static final String BASE = "http://" + StandInServer.HOST + ":" + StandInServer.API_PORT;
    private static final String PRIVATE_PATH = "/galvezo-huddle/v1.0/";
    private static final String HOSTED_PATH = "/galvezo-hosted-huddle/v1.0/huddles/";

    /** The shape of huddle-seed.json. */
    static final class Seed {
        List<Hosted> hosted;
        @SerializedName("private") List<Group> groups;
    }

    static final class Hosted {
        String _id, eventid, title;
        long minutesAgo;
        Map<String, String> event;
        List<Map<String, String>> hosts;
        List<HostedMsg> messages;
        transient long start, lastUpdate;
    }

    static final class HostedMsg {
        String _id, text, originid, replyto;
        long minutesAgo;
        Map<String, String> user;
        transient long time;
    }

    static final class Group {
        String _id, type, eventid, title, ownerid;
        long minutesAgo;
        List<String> users;
        List<String> unreadFor;
        List<Msg> messages;
        transient long start, lastUpdate;
        transient String initText;
    }

    static final class Msg {
        String _id, user, text, originid;
        long minutesAgo;
        transient long time;
    }

    private final Map<String, Hosted> mHosted = new LinkedHashMap<String, Hosted>();
    private final Map<String, Group> mGroups = new LinkedHashMap<String, Group>();
    /** Private huddle ids with unread messages, by user id. */
    private final Map<String, Set<String>> mUnread = new HashMap<String, Set<String>>();
    private final List<Map<String, String>> mReports = new ArrayList<Map<String, String>>();
    private StandInServer mServer;

    void register(StandInServer server) {
        mServer = server;
        load();
        server.routePrefix(PRIVATE_PATH, this::privateApi);
        server.routePrefix(HOSTED_PATH, this::hostedApi);
    }

    private void load() {
        long now = System.currentTimeMillis();
        String text = StandInServer.readResource("huddle-seed.json").replace("{base}", BASE);
        Seed seed = new Gson().fromJson(text, Seed.class);
        for (Hosted h : seed.hosted) {
            h.start = now - h.minutesAgo * 60000;
            h.lastUpdate = h.start;
            for (HostedMsg m : h.messages) {
                m.time = now - m.minutesAgo * 60000;
                h.lastUpdate = Math.max(h.lastUpdate, m.time);
            }
            h.messages.sort(Comparator.comparingLong((HostedMsg m) -> m.time).reversed());
            mHosted.put(h._id, h);
        }
        for (Group g : seed.groups) {
            g.start = now - g.minutesAgo * 60000;
            g.lastUpdate = g.start;
            for (Msg m : g.messages) {
                m.time = now - m.minutesAgo * 60000;
                g.lastUpdate = Math.max(g.lastUpdate, m.time);
            }
            g.messages.sort(Comparator.comparingLong((Msg m) -> m.time).reversed());
            mGroups.put(g._id, g);
            for (String userId : g.unreadFor) {
                unread(userId).add(g._id);
            }
        }
    }

    // ---- private huddles

    private Object privateApi(Call call) {
        Accounts.User me = mServer.accounts().authenticate(call);
        String[] p = call.path.substring(PRIVATE_PATH.length()).split("/");
        if (p.length == 1 && p[0].equals("unread")) {
            return unread(me.id);
        }
        if (p.length == 4 && p[0].equals("groups") && p[1].equals("user")) {
            List<Object> out = new ArrayList<Object>();
            for (Group g : byLastUpdate(mGroups.values(), g -> g.lastUpdate)) {
                if (g.users.contains(me.id) && (call.param("eventid") == null || call.param("eventid").equals(g.eventid))) {
                    out.add(groupJson(g));
                }
            }
            return page(out, p[2], p[3]);
        }
        if (p.length == 2 && p[0].equals("groups") && p[1].equals("insert")) {
            return insertGroup(call, me);
        }
        if (p.length < 3 || !p[0].equals("groups")) {
            throw new HttpError(404, "no such huddle call");
        }
        Group g = mGroups.get(p[1]);
        if (g == null) {
            throw new HttpError(404, "No such huddle");
        }
        if (!g.users.contains(me.id)) {
            throw new HttpError(403, "Not a member of this huddle");
        }
        if (p.length == 5 && p[2].equals("messages")) {
            List<Object> history = new ArrayList<Object>();
            for (Msg m : g.messages) {
                history.add(msgJson(g, m));
            }
            Map<String, Object> out = new LinkedHashMap<String, Object>();
            out.put("group", groupJson(g));
            out.put("history", page(history, p[3], p[4]));
            return out;
        }
        if (p.length == 4 && p[2].equals("messages") && p[3].equals("insert")) {
            return insertMessage(call, me, g);
        }
        if (p.length == 3 && p[2].equals("read")) {
            unread(me.id).remove(g._id);
            return Map.of("ok", true);
        }
        if (p.length == 3 && p[2].equals("unread")) {
            unread(me.id).add(g._id);
            return Map.of("ok", true);
        }
        throw new HttpError(404, "no such huddle call");
    }

    private Object insertGroup(Call call, Accounts.User me) {
        String type = call.required("type");
        if (!Arrays.asList("event", "article", "video").contains(type)) {
            throw new HttpError(400, "Unknown huddle type " + type);
        }
        Group g = new Group();
        g._id = "g-" + UUID.randomUUID().toString().substring(0, 8);
        g.type = type;
        g.eventid = call.required("eventid");
        g.title = call.required("title");
        g.ownerid = me.id;
        g.users = new ArrayList<String>();
        g.users.add(me.id);
        // users[] repeats, which the call's parameter map keeps only once.
        for (String pair : String.valueOf(call.exchange.getRequestURI().getRawQuery()).split("&")) {
            if (pair.startsWith("users%5B%5D=") || pair.startsWith("users[]=")) {
                String id = URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8);
                if (mServer.accounts().byId(id) == null) {
                    throw new HttpError(400, "Unknown user " + id);
                }
                if (!g.users.contains(id)) {
                    g.users.add(id);
                }
            }
        }
        if (g.users.size() < 2) {
            throw new HttpError(400, "A huddle needs at least one friend");
        }
        g.messages = new ArrayList<Msg>();
        g.start = System.currentTimeMillis();
        g.lastUpdate = g.start;
        g.initText = name(me) + " started a huddle about " + g.title;
        mGroups.put(g._id, g);
        Map<String, Object> json = groupJson(g);
        for (String userId : g.users) {
            if (!userId.equals(me.id)) {
                unread(userId).add(g._id);
                mServer.publish("user_" + userId, "newChatGroup", json);
            }
        }
        return json;
    }

    private Object insertMessage(Call call, Accounts.User me, Group g) {
        String text = call.param("text");
        if (text == null || text.trim().isEmpty()) {
            throw new HttpError(400, "Message text is empty");
        }
        Msg m = new Msg();
        m._id = "pm-" + UUID.randomUUID().toString().substring(0, 8);
        m.user = me.id;
        m.text = text;
        m.originid = call.param("originid");
        m.time = System.currentTimeMillis();
        g.messages.add(0, m);
        g.lastUpdate = m.time;
        Map<String, Object> json = msgJson(g, m);
        // The sender's app adds its own message, so only the other members are told. A member's
        // app that shows it in no open chat marks the huddle unread itself (groups/<id>/unread).
        for (String userId : g.users) {
            if (!userId.equals(me.id)) {
                mServer.publish("user_" + userId, "groupMessage", json);
            }
        }
        return json;
    }

    private Map<String, Object> groupJson(Group g) {
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        out.put("_id", g._id);
        out.put("type", g.type);
        out.put("eventid", g.eventid);
        out.put("title", g.title);
        List<Object> users = new ArrayList<Object>();
        for (String userId : g.users) {
            users.add(userJson(userId));
        }
        out.put("users", users);
        out.put("startDate", date(g.start));
        out.put("lastUpdate", date(g.lastUpdate));
        out.put("ownerid", g.ownerid);
        out.put("messageCount", g.messages.size());
        out.put("initMessage", Map.of("text", g.initText != null ? g.initText
                : name(mServer.accounts().byId(g.ownerid)) + " started a huddle about " + g.title, "originId", g.ownerid));
        if (g.messages.isEmpty()) {
            out.put("lastMessage", null);
        } else {
            Msg last = g.messages.get(0);
            out.put("lastMessage", Map.of("message", last.text, "userid", last.user, "name", name(mServer.accounts().byId(last.user))));
        }
        return out;
    }

    private Map<String, Object> msgJson(Group g, Msg m) {
        Map<String, Object> user = userJson(m.user);
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        out.put("_id", m._id);
        out.put("groupId", g._id);
        out.put("text", m.text);
        out.put("datetime", date(m.time));
        out.put("originId", m.originid);
        out.put("url", user.get("galvezoImageUrl"));
        out.put("user", user);
        return out;
    }

    private Map<String, Object> userJson(String userId) {
        Accounts.User user = mServer.accounts().byId(userId);
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        out.put("_id", userId);
        out.put("name", name(user));
        out.put("facebookid", user == null ? null : user.fbId);
        out.put("galvezoImageUrl", user == null ? null : user.avatar);
        out.put("online", "true");
        return out;
    }

    private Set<String> unread(String userId) {
        return mUnread.computeIfAbsent(userId, id -> new LinkedHashSet<String>());
    }

    // ---- hosted huddles

    private Object hostedApi(Call call) {
        String[] p = call.path.substring(HOSTED_PATH.length()).split("/");
        if (p.length == 4 && (p[0].equals("user") || p[0].equals("event"))) {
            List<Object> out = new ArrayList<Object>();
            for (Hosted h : byLastUpdate(mHosted.values(), h -> h.lastUpdate)) {
                if (p[0].equals("user") || p[1].equals(h.eventid)) {
                    out.add(hostedJson(h));
                }
            }
            return Map.of("response", page(out, p[2], p[3]));
        }
        if (p.length == 1 && p[0].equals("report") && call.method.equals("POST")) {
            Accounts.User me = mServer.accounts().authenticate(call);
            String msgId = call.required("msgid");
            if (findHostedMsg(msgId) == null) {
                throw new HttpError(404, "No such message");
            }
            mReports.add(Map.of("msgid", msgId, "userid", me.id));
            return Map.of("response", Map.of("reported", true));
        }
        Hosted h = p.length >= 2 && p[1].equals("messages") ? mHosted.get(p[0]) : null;
        if (h == null) {
            throw new HttpError(404, "No such hosted huddle");
        }
        if (p.length == 4 && call.method.equals("GET")) {
            List<Object> out = new ArrayList<Object>();
            for (HostedMsg m : h.messages) {
                out.add(hostedMsgJson(h, m));
            }
            return Map.of("response", page(out, p[2], p[3]));
        }
        if (p.length == 2 && call.method.equals("POST")) {
            Accounts.User me = mServer.accounts().authenticate(call);
            String text = call.param("text");
            if (text == null || text.trim().isEmpty()) {
                throw new HttpError(400, "Message text is empty");
            }
            HostedMsg m = new HostedMsg();
            m._id = "hm-" + UUID.randomUUID().toString().substring(0, 8);
            m.text = text;
            m.originid = call.param("originid");
            m.replyto = call.param("replyto");
            if (m.replyto != null && findHostedMsg(m.replyto) == null) {
                throw new HttpError(400, "No message " + m.replyto + " to reply to");
            }
            m.user = new LinkedHashMap<String, String>();
            m.user.put("_id", me.id);
            m.user.put("name", name(me));
            m.user.put("image", me.avatar);
            m.time = System.currentTimeMillis();
            h.messages.add(0, m);
            h.lastUpdate = m.time;
            Map<String, Object> json = hostedMsgJson(h, m);
            // The sender's app drops this by its origin id.
            mServer.publish("huddle_" + h._id, "message", json);
            return Map.of("response", json);
        }
        throw new HttpError(404, "no such hosted huddle call");
    }

    private Map<String, Object> hostedJson(Hosted h) {
        Set<String> members = new LinkedHashSet<String>();
        for (HostedMsg m : h.messages) {
            members.add(m.user.get("_id"));
        }
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        out.put("_id", h._id);
        out.put("eventid", h.eventid);
        out.put("event", h.event);
        out.put("startDate", date(h.start));
        out.put("title", h.title);
        out.put("lastUpdate", date(h.lastUpdate));
        out.put("messages", h.messages.size());
        out.put("members", members.size());
        out.put("users", h.hosts);
        return out;
    }

    private Map<String, Object> hostedMsgJson(Hosted h, HostedMsg m) {
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        out.put("_id", m._id);
        out.put("huddleid", h._id);
        out.put("datetime", date(m.time));
        out.put("originid", m.originid);
        out.put("user", m.user);
        out.put("text", m.text);
        out.put("replyto", m.replyto);
        HostedMsg quoted = m.replyto == null ? null : findHostedMsg(m.replyto);
        out.put("quote", quoted == null ? null : Map.of("_id", quoted._id, "text", quoted.text, "user", quoted.user));
        return out;
    }

    private HostedMsg findHostedMsg(String id) {
        for (Hosted h : mHosted.values()) {
            for (HostedMsg m : h.messages) {
                if (m._id.equals(id)) {
                    return m;
                }
            }
        }
        return null;
    }

    // ---- shared

    /** Users without a name yet (an install that has not signed in) are shown by their id. */
    private static String name(Accounts.User user) {
        return user == null ? "Unknown" : user.name != null ? user.name : "Fan " + user.id;
    }

    private static <T> List<T> byLastUpdate(Iterable<T> items, ToLongFunction<T> lastUpdate) {
        List<T> out = new ArrayList<T>();
        items.forEach(out::add);
        out.sort(Comparator.comparingLong(lastUpdate).reversed());
        return out;
    }

    private static List<Object> page(List<Object> items, String offset, String limit) {
        int from = Math.min(items.size(), Integer.parseInt(offset));
        return items.subList(from, Math.min(items.size(), from + Integer.parseInt(limit)));
    }

    /** The app's date format, e.g. 2016-03-01T12:00:00.000+0000. */
    private static String date(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }
}
