/*
 * GalvezoUser plus a primary flag, a Facebook id and a chat flag, each read from the JSON key of
 * the same name.
 */
package com.galvezo.shared.remote.webapi.galvezo.response.obj;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GalvezoFriend extends GalvezoUser implements Serializable {
    @SerializedName("primary") public boolean primary;
    @SerializedName("facebookid") public String facebookid;
    @SerializedName("chat") public boolean chat;
}
