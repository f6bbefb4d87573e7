package com.galvezo.legacy.library.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.galvezo.legacy.library.application.ApplicationBase;

/**
 * The app's default shared preferences: the account (AUTH_ID, AUTH_TOKEN), likes and social links.
 */
public class SharedPreferencesUtil {

    public static SharedPreferences getPreferences() {
        return getPreferences(ApplicationBase.getAppContext());
    }

    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void savePreferences(String key, String value) {
        savePreferences(ApplicationBase.getAppContext(), key, value);
    }

    public static void savePreferences(String key, boolean value) {
        savePreferences(ApplicationBase.getAppContext(), key, value);
    }

    public static void savePreferences(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).commit();
    }

    public static void savePreferences(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).commit();
    }

    public static void remove(String key) {
        getPreferences().edit().remove(key).commit();
    }

    /**
     * The signed-in user's Galvezo id, which is the AUTH_ID that the server handed out; null
     * before the app has authenticated.
     */
    public static String getGalvezoId() {
        return getPreferences().getString("AUTH_ID", null);
    }
}
