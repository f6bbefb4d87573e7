/*
 * One team's scoring events, with one list of scorer entries per kind read from the keys try,
 * conversion, penalty and dropgoal. A key missing from the JSON leaves its list null.
 */
package com.galvezo.shared.remote.webapi.galvezo.response.obj;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ScoreCardGroup implements Serializable {

    @SerializedName("try")
    public List<ScoreCardDetails> tries;

    @SerializedName("conversion")
    public List<ScoreCardDetails> conversions;

    @SerializedName("penalty")
    public List<ScoreCardDetails> penalties;

    @SerializedName("dropgoal")
    public List<ScoreCardDetails> dropGoals;
}
