/*
 * Model of a Facebook user profile with an Error holding type, message and code; the two constants
 * have the same types as Error.type and Error.code.
 */
package com.galvezo.legacy.library.model;

public class FacebookResponse {

    public static final String FB_OAUTH_EXCEPTION = "OAuthException";
    public static final int FB_ERROR_CODE_INVALID_TOKEN = 190;
    public Error error;
    public String id;
    public String name;
    public String first_name;
    public String last_name;
    public String link;
    public String username;
    public String gender;
    public String locale;
    public float timezone;
    public String updated_time;

    public String birthday;

    public static class Error {
        public String type;
        public String message;
        public int code;
    }
}
