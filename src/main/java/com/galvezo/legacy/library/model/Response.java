/*
 * Gson-mapped reply envelope: a uid, an error string and a typed response body.
 */
package com.galvezo.legacy.library.model;

import com.google.gson.annotations.SerializedName;

public class Response<T> {
    @SerializedName("uid")
    public String uid;
    @SerializedName("error")
    public String error;
    @SerializedName("response")
    public T response;
}
