// Stand-in for Google Tag Manager (com.google.android.gms.tagmanager.DataLayer); nothing is sent anywhere here.
package com.google.android.gms.tagmanager;

import java.util.HashMap;
import java.util.Map;

public class DataLayer {

    DataLayer() {
    }

    /** Builds a map from alternating keys and values ("k1", v1, "k2", v2, ...). */
    public static Map<String, Object> mapOf(Object... keysAndValues) {
        if (keysAndValues.length % 2 != 0) {
            throw new IllegalArgumentException("mapOf needs an even number of arguments");
        }
        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // Keys become strings here; Tag Manager rejects non-string keys.
            map.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
        }
        return map;
    }

    /** Dropped: there is no Tag Manager container here. */
    public void pushEvent(String eventName, Map<String, Object> update) {
    }
}
