/*
 * One scorer entry: name, id and shirt number as strings, plus the minutes read from the JSON key
 * "minute".
 */
package com.galvezo.shared.remote.webapi.galvezo.response.obj;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ScoreCardDetails implements Serializable {
    public String name;
    public String id;
    public String shirtNumber;

    @SerializedName("minute")
    public List<Integer> minutes;
}
