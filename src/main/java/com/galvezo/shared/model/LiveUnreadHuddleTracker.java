package com.galvezo.shared.model;

import com.galvezo.legacy.library.util.SharedPreferencesUtil;
import com.galvezo.shared.util.XLog;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the ids of the private huddles that have unread messages; the counts are numbers of
 * huddles, not of messages, and drive the new message notifications.
 * <p/>
 * The online set holds the ids that arrived while this process ran (live Pusher updates). The
 * offline set is also kept in the shared preferences, so ids from push messages received while
 * the app was not running still count after a restart.
 */
public class LiveUnreadHuddleTracker {

    private static final String PREF_UNREAD_HUDDLE_IDS = "PREF_UNREAD_HUDDLE_IDS";

    /**
     * Created lazily; getInstance is synchronized so only one instance is made.
     */
    private static LiveUnreadHuddleTracker sInstance;

    private Set<String> mOnlineUnreadIds = new HashSet<>();

    public static synchronized LiveUnreadHuddleTracker getInstance() {
        if (sInstance == null) {
            sInstance = new LiveUnreadHuddleTracker();
        }
        return sInstance;
    }

    private LiveUnreadHuddleTracker() {
    }

    public synchronized void addNewUnreadId(String huddleId) {
        XLog.d(huddleId);
        mOnlineUnreadIds.add(huddleId);
        Set<String> offlineIds = loadOfflineIds();
        // Ids added during this run go into the stored set too, so getOfflineUnreadCount includes
        // them.
        offlineIds.add(huddleId);
        // Every change is read, modified and written back under this object's lock, so two changes
        // cannot overwrite each other.
        saveOfflineIds(offlineIds);
    }

    public synchronized void markAsRead(String huddleId) {
        XLog.d(huddleId);
        mOnlineUnreadIds.remove(huddleId);
        Set<String> offlineIds = loadOfflineIds();
        offlineIds.remove(huddleId);
        saveOfflineIds(offlineIds);
    }

    public synchronized void clearAllUnread() {
        mOnlineUnreadIds.clear();
        // Clears both the in-memory set and the stored one.
        SharedPreferencesUtil.remove(PREF_UNREAD_HUDDLE_IDS);
    }

    public synchronized int getOnlineUnreadCount() {
        return mOnlineUnreadIds.size();
    }

    public synchronized int getOfflineUnreadCount() {
        return loadOfflineIds().size();
    }

    /**
     * Returns a copy, because the set handed out by the preferences must not be changed.
     */
    private Set<String> loadOfflineIds() {
        return new HashSet<>(SharedPreferencesUtil.getPreferences().getStringSet(PREF_UNREAD_HUDDLE_IDS, new HashSet<String>()));
    }

    private void saveOfflineIds(Set<String> offlineIds) {
        // commit writes at once, so the stored set is current before the lock is released.
        SharedPreferencesUtil.getPreferences().edit().putStringSet(PREF_UNREAD_HUDDLE_IDS, offlineIds).commit();
    }
}
