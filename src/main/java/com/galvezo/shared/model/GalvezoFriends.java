package com.galvezo.shared.model;

import com.galvezo.legacy.library.util.SharedPreferencesUtil;

/**
 * The user's galvezo friends as the raw JSON array the server sent, kept in the shared
 * preferences. FbConnectHelper.hasUserSentFbFriendsToGalvezo checks for the same key.
 */
public class GalvezoFriends {

    private static final String PREF_GALVEZO_FRIENDS_RAW_JSON = "PREF_GALVEZO_FRIENDS_RAW_JSON";

    /**
     * @return false when the preferences could not be written
     */
    public boolean persistRawJson(String friendSetRawJson) {
        // commit writes at once and returns whether it succeeded, which is the boolean this method
        // returns.
        return SharedPreferencesUtil.getPreferences().edit()
                .putString(PREF_GALVEZO_FRIENDS_RAW_JSON, friendSetRawJson)
                .commit();
    }

    public static void deleteStoredFriends() {
        // Removes only this key.
        SharedPreferencesUtil.remove(PREF_GALVEZO_FRIENDS_RAW_JSON);
    }
}
