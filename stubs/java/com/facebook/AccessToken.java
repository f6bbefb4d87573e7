// Stand-in for the Facebook Android SDK (com.facebook.AccessToken); no network or sign-in work is done here.
package com.facebook;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AccessToken {
    private final String token;
    private final List<String> permissions;

    private AccessToken(String token, List<String> permissions) {
        this.token = token;
        this.permissions = permissions == null ? new ArrayList<String>() : new ArrayList<String>(permissions);
    }

    /** Wraps a token string the app already holds; the other arguments are kept only as given. */
    public static AccessToken createFromExistingAccessToken(String accessToken, Date expirationTime,
            Date lastRefreshTime, String accessTokenSource, List<String> permissions) {
        // Expiry, refresh time and source are dropped here; the SDK keeps them.
        return new AccessToken(accessToken, permissions);
    }

    String getToken() {
        return token;
    }

    List<String> getPermissions() {
        return permissions;
    }
}
