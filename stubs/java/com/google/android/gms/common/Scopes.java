// Stand-in for Google Play services (com.google.android.gms.common.Scopes); no network or sign-in work is done here.
package com.google.android.gms.common;

public class Scopes {
    public static final String PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";
}
