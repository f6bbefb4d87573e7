package com.galvezo.legacy.library.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model for linking a Facebook account; "token" and "id" in the JSON fill the galvezo fields,
 * the rest map by field name.
 */
public class AssociateFacebook {

    public String userName;
    @SerializedName("token")
    public String galvezoToken;
    public String facebookId;
    @SerializedName("id")
    public String galvezoId;

    @SerializedName("friends")
    public String friends;
    @SerializedName("likes")
    public int    likes;
}
