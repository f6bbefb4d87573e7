// Stand-in for the Facebook Android SDK (com.facebook.HttpMethod); no network work is done here.
package com.facebook;

public enum HttpMethod {
    POST
}
