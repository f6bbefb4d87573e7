/*
 * Holds the Pusher key, secret and app id, which implementing classes use unqualified as
 * constants.
 */
package com.galvezo.shared.remote.pusher;

public interface PusherConst {

    static final String PUSHER_API_KEY      = "YOUR_PUSHER_API_KEY";
    static final String PUSHER_API_SECRET   = "YOUR_PUSHER_API_SECRET";
    static final String PUSHER_APP_ID       = "YOUR_PUSHER_APP_ID";

}
