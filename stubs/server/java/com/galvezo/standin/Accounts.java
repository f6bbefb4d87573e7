package com.galvezo.standin;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The stand-in server's users: each app install gets a new id and token from auth/application;
 * registering, logging in or linking a social account attaches names and ids to a user.
 */
public final class Accounts {

    public static final class User {
        public final String id;
        public String token;
        public String name;
        public String email;
        public String password;
        public String avatar;
        public String fbId;
        public String twitterId;
        public String gplusId;
        /** A Facebook friend of the seed's users who has not joined the app. */
        public boolean facebookOnly;
        public final Set<String> likes = new LinkedHashSet<String>();
        public final Set<String> friends = new LinkedHashSet<String>();
        /** Push registration ids of the user's devices (user/register-device). */
        public final Set<String> devices = new LinkedHashSet<String>();

        User(String id) {
            this.id = id;
            this.token = UUID.randomUUID().toString();
        }
    }

    private final AtomicInteger mNextId = new AtomicInteger(1000);
    private final Map<String, User> mUsers = new LinkedHashMap<String, User>();

    /** A new user with a new id and token. */
    public User create() {
        User user = new User(String.valueOf(mNextId.incrementAndGet()));
        mUsers.put(user.id, user);
        return user;
    }

    /** A user with a given id, as the seed data names them. */
    public User seed(String id, String name) {
        User user = new User(id);
        user.name = name;
        mUsers.put(id, user);
        return user;
    }

    public User byId(String id) {
        return id == null ? null : mUsers.get(id);
    }

    public User byEmail(String email) {
        for (User user : mUsers.values()) {
            if (email != null && email.equalsIgnoreCase(user.email)) {
                return user;
            }
        }
        return null;
    }

    public Iterable<User> all() {
        return mUsers.values();
    }

    /**
     * The user whose id and token the call carries (auth-galvezo-id / auth-galvezo-token, or the
     * names given), or a 401 error.
     */
    public User authenticate(StandInServer.Call call, String idParam, String tokenParam) {
        User user = byId(call.param(idParam));
        if (user == null || !user.token.equals(call.param(tokenParam))) {
            throw new StandInServer.HttpError(401, "not authenticated");
        }
        return user;
    }

    public User authenticate(StandInServer.Call call) {
        return authenticate(call, "auth-galvezo-id", "auth-galvezo-token");
    }
}
