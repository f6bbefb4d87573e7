/*
 * Defines what each in-game event payload supplies: a row layout, an event type and a bindData
 * that fills an inflated row. It also provides a shared helper that turns a side string into a
 * team name. Since the class is Serializable, a subclass's non-transient fields must be
 * serializable for a payload to be serialized.
 */
package com.galvezo.shared.remote.webapi.galvezo.response.payloads;

import android.view.View;

import com.galvezo.legacy.library.model.EventItem;
import com.galvezo.shared.activities.EventDetailActivity;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.InGameEvent;
import com.galvezo.shared.util.XLog;

import java.io.Serializable;

public abstract class Payload implements Serializable {

    public abstract int getRowLayout();

    public abstract EventDetailActivity.EventType getEventType();

    public abstract void bindData(View view, boolean registerCache, EventItem eventItem, InGameEvent event);

    /**
     * Picks a team by position in eventItem.attractions. "home" in any case, such as "HOME", reads
     * index 0, and "away" reads index 1. Any other string logs a warning and returns an empty
     * string. A null side throws a NullPointerException, and fewer than two attractions throw for
     * "away".
     */
    public String getTeamName(EventItem eventItem, String side) {
        String team;
        if (side.toLowerCase().equals("home")) {
            team = eventItem.attractions[0].getName();
        } else if (side.toLowerCase().equals("away")) {
            team = eventItem.attractions[1].getName();
        } else {
            XLog.w("side should equal 'home' or 'away' here!");
            team = "";
        }
        return team;
    }
}
