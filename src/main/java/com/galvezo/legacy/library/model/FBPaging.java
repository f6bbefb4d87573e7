/*
 * The JSON keys next and previous fill typeNext and typePrevious.
 */
package com.galvezo.legacy.library.model;

import com.google.gson.annotations.SerializedName;

public class FBPaging {
    @SerializedName("next")
    public String typeNext;
    @SerializedName("previous")
    public String typePrevious;

}
