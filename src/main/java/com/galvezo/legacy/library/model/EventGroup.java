/*
 * Gson model of a named event group that can hold child groups of the same type and counts of
 * results, events and attractions. It can be liked through the Likeable methods, which read and
 * write the nullable liked flag.
 */
package com.galvezo.legacy.library.model;

import com.galvezo.legacy.library.adapters.LikesAdapterBase;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EventGroup implements Serializable, LikesAdapterBase.Likeable {

    @SerializedName("id")
    public String id;
    @SerializedName("name")
    public String name;

    @SerializedName("eventgroup")
    public String eventgroup;
    @SerializedName("rank")
    public int rank;
    @SerializedName("leaguetable")
    public boolean leaguetable;

    @SerializedName("children")
    public EventGroup[] children;

    @SerializedName("results")
    public int results;
    @SerializedName("events")
    public int events;
    @SerializedName("attractions")
    public int attractions;
    /**
     * Boxed so a missing JSON value stays null; getLiked then reports false until setLike stores a
     * value.
     */
    @SerializedName("liked")
    public Boolean liked;

    @Override
    public void setLike(boolean like) { liked = like;   }

    /**
     * False when the JSON had no "liked" value and setLike was never called.
     */
    @Override
    public boolean getLiked() {  return liked != null && liked; }

    @Override
    public String getId() { return id; }

    @Override
    public LikesAdapterBase.Likeable.Type getType() { return LikesAdapterBase.Likeable.Type.EVENT_GROUP;   }
}
