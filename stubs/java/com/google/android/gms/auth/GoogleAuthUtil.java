// Stand-in for Google Play services auth (com.google.android.gms.auth.GoogleAuthUtil); no network or sign-in work
// is done here: tokens are generated locally.
package com.google.android.gms.auth;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class GoogleAuthUtil {

    /** Returns a locally generated stand-in token; never null. */
    public static String getToken(Context context, String accountName, String scope, Bundle extras)
            throws IOException, GoogleAuthException {
        return "stand-in-google-token-" + UUID.randomUUID().toString();
    }

    public static void invalidateToken(Context context, String token) {
    }
}
