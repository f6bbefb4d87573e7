// Stand-in for the Facebook Android SDK (com.facebook.Request); no network work is done here,
// every request completes with an error Response.
package com.facebook;

import android.os.Bundle;

public class Request {

    public interface Callback {
        void onCompleted(Response response);
    }

    private final String graphPath;
    private final Callback callback;

    /**
     * Session, parameters and method are ignored here; the SDK sends them.
     */
    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public RequestAsyncTask executeAsync() {
        return new RequestAsyncTask(this).execute();
    }

    /** Delivers the stand-in answer to the request's callback (called on the main thread). */
    void complete() {
        if (callback != null) {
            callback.onCompleted(new Response(new FacebookRequestError(
                    "The Facebook graph is not available here (" + graphPath + ")")));
        }
    }
}
