/*
 * Gson model of a liked item as the server returns it. It implements the Likeable methods by
 * storing the flag directly and mapping the type string to a Likeable type.
 */
package com.galvezo.legacy.library.model;

import com.galvezo.legacy.library.adapters.LikesAdapterBase;
import com.galvezo.shared.util.XLog;
import com.google.gson.annotations.SerializedName;

public class LikeFromServer implements LikesAdapterBase.Likeable {

    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

    @SerializedName("type")
    public String type;

    @SerializedName("liked")
    public boolean liked;

    @Override
    public void setLike(boolean liked) {
        this.liked = liked;
    }

    @Override
    public boolean getLiked() {
        return liked;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public LikesAdapterBase.Likeable.Type getType() {
        LikesAdapterBase.Likeable.Type theType;
        // Type must be non-null; matching is case-sensitive, so only exactly attraction or
        // eventgroup map, and anything else is logged and becomes UNKNOWN.
        if (type.equals("attraction")) {
            theType = LikesAdapterBase.Likeable.Type.ATTRACTION;
        } else if (type.equals("eventgroup")) {
            theType = LikesAdapterBase.Likeable.Type.EVENT_GROUP;
        } else {
            XLog.w("unknown type:" + type);
            theType = LikesAdapterBase.Likeable.Type.UNKNOWN;
        }
        return theType;
    }


}
