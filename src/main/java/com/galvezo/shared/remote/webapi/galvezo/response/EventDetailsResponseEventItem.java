/*
 * Extends EventItem with the extra fields Gson reads for event details: in-game events, friends,
 * check-in history, sport type and two report links. Each field comes from the hyphenated key
 * named in its annotation, and stays null if that key is absent.
 */
package com.galvezo.shared.remote.webapi.galvezo.response;

import com.galvezo.legacy.library.model.EventItem;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.CheckInHistory;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.GalvezoUser;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.InGameEvent;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EventDetailsResponseEventItem extends EventItem {

    @SerializedName("ingame-events") public List<InGameEvent> inGameEvents;
    @SerializedName("friends") public GalvezoUser[] friends;
    /**
     * Each entry is a CheckInHistory row, which can bind itself into the event detail list.
     */
    @SerializedName("checkin-history") public CheckInHistory[] checkInHistory;
    @SerializedName("sport-type") public String sportType;
    @SerializedName("super-rugby-report-url") public String superRugbyReportURL;
    @SerializedName("super-rugby-match-url") public String superRugbyMatchURL;
}
