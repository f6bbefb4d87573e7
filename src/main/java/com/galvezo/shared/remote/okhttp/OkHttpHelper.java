/*
 * Builds an OkHttp client that uses its own TLS SSLContext and, when it can be created, a 10 MiB
 * disk response cache in an "okhttp" folder under the app's external cache directory.
 * createOkHttpClientWithOwnSslContext sets the socket factory first and then calls enableCache,
 * which gets the application from ApplicationBase.
 */
package com.galvezo.shared.remote.okhttp;

import android.app.Application;

import com.galvezo.legacy.library.application.ApplicationBase;
import com.galvezo.shared.util.XLog;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;

import java.io.File;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;

public class OkHttpHelper {
    public static final String CACHE_FOLDER_NAME = "okhttp";
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes, the cache's size limit.
     */
    private static final int CACHE_SIZE = 10 * 1024 * 1024;

    public static OkHttpClient createOkHttpClientWithOwnSslContext() {
        final OkHttpClient client = new OkHttpClient();
        final SSLContext sslContext;
        try {
            sslContext = SSLContext.getInstance("TLS");
            // Null arguments make SSLContext use the platform's default key managers, trust
            // managers and random source.
            sslContext.init(null, null, null);
        } catch (GeneralSecurityException e) {
            // The system has no TLS. Just give up.
            throw new AssertionError();
        }
        client.setSslSocketFactory(sslContext.getSocketFactory());

        enableCache(client);

        return client;
    }

    /**
     * Puts an OkHttp response cache in the external cache dir.
     */
    private static void enableCache(OkHttpClient client) {
        Application application = ApplicationBase.getInstance();
        File cacheDir = new File(application.getExternalCacheDir(), CACHE_FOLDER_NAME);
        Cache cache = null;
        try {
            cache = new Cache(cacheDir, CACHE_SIZE);
        } catch (Exception e) {
            XLog.e("Error creating OkHttp cache", e);
        }
        if(cache != null) {
            client.setCache(cache);
        }
    }
}
