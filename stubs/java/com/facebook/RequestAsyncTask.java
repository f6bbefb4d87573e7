// Stand-in for the Facebook Android SDK (com.facebook.RequestAsyncTask); no network work is done here.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

public class RequestAsyncTask {
    private final Request[] requests;

    public RequestAsyncTask(Request... requests) {
        this.requests = requests;
    }

    /** Posts each request's (error) completion to the main thread. */
    public RequestAsyncTask execute() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Request request : requests) {
                    request.complete();
                }
            }
        });
        return this;
    }
}
