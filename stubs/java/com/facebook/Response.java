// Stand-in for the Facebook Android SDK (com.facebook.Response); no network work is done here.
package com.facebook;

public class Response {
    private final FacebookRequestError error;

    Response(FacebookRequestError error) {
        this.error = error;
    }

    /** Always an error here: the Facebook graph cannot be reached from this build. */
    public FacebookRequestError getError() {
        return error;
    }
}
