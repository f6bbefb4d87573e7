// Stand-in for Google Play services auth (com.google.android.gms.auth.GoogleAuthException); no network or sign-in work is done here.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
