// Stand-in for the Flurry Analytics SDK (com.flurry.android.FlurryAgent); nothing is recorded or sent here.
package com.flurry.android;

public final class FlurryAgent {
    private FlurryAgent() {
    }

    public static void logEvent(String eventId) {
    }
}
