// Stand-in for the Facebook Android SDK (com.facebook.Session); no network or sign-in work is done here:
// opening a session marks it OPENED with a locally generated stand-in token.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class OpenRequest {
        final List<String> permissions = new ArrayList<String>();

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setPermissions(String[] permissions) {
            this.permissions.clear();
            if (permissions != null) {
                this.permissions.addAll(Arrays.asList(permissions));
            }
            return this;
        }
    }

    public static class NewPermissionsRequest {
        final List<String> permissions = new ArrayList<String>();

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            if (permissions != null) {
                this.permissions.addAll(permissions);
            }
        }

        public NewPermissionsRequest(Activity activity, String... permissions) {
            this(activity, permissions == null ? null : Arrays.asList(permissions));
        }

        public NewPermissionsRequest setRequestCode(int requestCode) {
            return this;
        }
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static Session activeSession;
    /** The last session opened in this process; stands in for the SDK's token cache. */
    private static Session lastOpenedSession;

    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private final List<String> permissions = new ArrayList<String>();
    private SessionState state = SessionState.CREATED;
    private String accessToken;

    /**
     * Loads no cached token, so a new session starts CREATED, never CREATED_TOKEN_LOADED as the
     * SDK's can.
     */
    public Session(Context context) {
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    /**
     * Reuses the active session when it is open, otherwise makes a new active session and opens it.
     * The callback is told OPENED (posted on the main thread) in both cases.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = activeSession;
        // allowLoginUI is ignored. Without login UI, the SDK opens only from a cached token and
        // otherwise returns null.
        if (session == null || !session.isOpened()) {
            session = new Session(activity);
            setActiveSession(session);
            if (callback != null) {
                session.addCallback(callback);
            }
            session.openWithStandInToken(null);
        } else if (callback != null) {
            session.addCallback(callback);
            final Session opened = session;
            final StatusCallback openedCallback = callback;
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    openedCallback.call(opened, opened.state, null);
                }
            });
        }
        return session;
    }

    /** Returns an open session without any UI: the active one, or the last one opened in this process; else null. */
    public static Session openActiveSessionFromCache(Context context) {
        if (activeSession != null && activeSession.isOpened()) {
            return activeSession;
        }
        if (lastOpenedSession != null && lastOpenedSession.isOpened()) {
            setActiveSession(lastOpenedSession);
            return lastOpenedSession;
        }
        return null;
    }

    public SessionState getState() {
        return state;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public String getAccessToken() {
        return accessToken;
    }

    public List<String> getPermissions() {
        return Collections.unmodifiableList(new ArrayList<String>(permissions));
    }

    /** As the SDK's: a callback already on the session is not added twice. */
    public void addCallback(StatusCallback callback) {
        if (callback != null) {
            synchronized (callbacks) {
                if (!callbacks.contains(callback)) {
                    callbacks.add(callback);
                }
            }
        }
    }

    public void removeCallback(StatusCallback callback) {
        synchronized (callbacks) {
            callbacks.remove(callback);
        }
    }

    public void openForRead(OpenRequest openRequest) {
        // There is no state check. The SDK throws when the session is already open, while this one
        // reopens with a new token.
        openWithStandInToken(openRequest == null ? null : openRequest.permissions);
    }

    /** Opens at once with the given token (or a stand-in one); the callback, if any, is told OPENED. */
    public void open(AccessToken token, StatusCallback callback) {
        addCallback(callback);
        if (token != null) {
            permissions.addAll(token.getPermissions());
        }
        markOpened(token != null && token.getToken() != null ? token.getToken() : newStandInToken());
        notifyLater(SessionState.OPENED);
    }

    /** Grants the asked permissions locally; callbacks are told OPENED_TOKEN_UPDATED. */
    public void requestNewPublishPermissions(NewPermissionsRequest newPermissionsRequest) {
        if (newPermissionsRequest != null) {
            for (String permission : newPermissionsRequest.permissions) {
                if (!permissions.contains(permission)) {
                    permissions.add(permission);
                }
            }
        }
        // This is set even when the session was never opened, where the SDK throws.
        state = SessionState.OPENED_TOKEN_UPDATED;
        notifyLater(SessionState.OPENED_TOKEN_UPDATED);
    }

    /** No login activity is ever started here, so there is no result to consume. */
    public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    private void openWithStandInToken(List<String> requestedPermissions) {
        if (requestedPermissions != null) {
            permissions.addAll(requestedPermissions);
        }
        state = SessionState.OPENING;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                markOpened(newStandInToken());
                notifyNow(SessionState.OPENED);
            }
        });
    }

    private void markOpened(String token) {
        accessToken = token;
        state = SessionState.OPENED;
        lastOpenedSession = this;
    }

    private static String newStandInToken() {
        return "stand-in-fb-token-" + UUID.randomUUID().toString();
    }

    private void notifyLater(final SessionState newState) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                notifyNow(newState);
            }
        });
    }

    private void notifyNow(SessionState newState) {
        List<StatusCallback> copy;
        synchronized (callbacks) {
            copy = new ArrayList<StatusCallback>(callbacks);
        }
        for (StatusCallback callback : copy) {
            callback.call(this, newState, null);
        }
    }
}
