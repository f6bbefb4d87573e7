/*
 * Holds one batch of event updates parsed from JSON: in-game events, tweets, check-ins, commentary
 * and a scorecard. It is Serializable, so the whole batch can be passed on at once. A key missing
 * from the JSON leaves its field null.
 */
package com.galvezo.shared.remote.webapi.galvezo.response;

import com.galvezo.shared.remote.webapi.galvezo.response.obj.CheckInHistory;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.EspnCommentaryItem;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.InGameEvent;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.ScoreCard;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.TweetItem;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class EventUpdatesResponse implements Serializable {

    @SerializedName("ingame-events") public List<InGameEvent> inGameEvents;
    @SerializedName("tweets") public List<TweetItem> tweets;
    @SerializedName("checkins") public CheckInHistory[] checkins;
    /**
     * Each entry uses EspnCommentaryItem, whose type field separates over entries from ball
     * entries.
     */
    @SerializedName("commentary") public EspnCommentaryItem[] commentary;
    @SerializedName("scorecard") public ScoreCard scoreCard;
}
