/*
 * Serializable user record. id, name and image are bound through SerializedName, while likes is
 * matched by its field name.
 */
package com.galvezo.shared.remote.webapi.galvezo.response.obj;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Base galvezo user
 */
public class GalvezoUser implements Serializable {
    @SerializedName("id") public String id;
    @SerializedName("name") public String name;
    @SerializedName("image") public String image;
    public String likes;
}
