/*
 * Pushes a map of values to the Tag Manager data layer as an "openScreen" event. This happens only
 * when the app id in AppController matches one fixed id; for any other id the call does nothing.
 */
package com.galvezo.legacy.library.util;

import android.content.Context;
import android.text.TextUtils;

import com.galvezo.shared.util.XLog;
import com.google.android.gms.tagmanager.TagManager;

import java.util.Map;

/**
 * Helper class for DataLayer Tag Manager events
 */
public class TagUtil {
    public static final String EVENT_ACTION = "eventAction";
    public static final String EVENT_CATEGORY = "eventCategory";
    public static final String EVENT_LABEL = "eventLabel";
    public static final String EVENT = "event";
    public static final String SCREEN_NAME = "screenName";

    public static void tagEvent(Context context, Map<String, Object> values) {
        // An unset app id does not match, so nothing is sent. When it does match, the event name
        // is always "openScreen", whatever the map holds under EVENT.
        if (TextUtils.equals("astro-android", AppController.getInstance().getGalvezoAppId())) {
            XLog.d("Logging to dataLayer");
            TagManager
                    .getInstance(context.getApplicationContext())
                    .getDataLayer()
                    .pushEvent("openScreen", values);
        }
    }
}
