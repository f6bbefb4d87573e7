/*
 * Lazily builds one shared Picasso whose downloader uses an OkHttp client from OkHttpHelper. The
 * Context argument is not read; the builder takes the application context instead.
 */
package com.galvezo.shared.remote.picasso;

import android.content.Context;

import com.galvezo.legacy.library.application.ApplicationBase;
import com.galvezo.shared.remote.okhttp.OkHttpHelper;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

public class PicassoFix {

    private static Picasso sPicassoInstance = null;

    public static Picasso with(Context context) {
        // Only the first call builds; later calls return the stored instance.
        if(sPicassoInstance == null) {
            OkHttpHelper.createOkHttpClientWithOwnSslContext();
            Picasso.Builder picassoBuilder = getSafeBuilder();
            sPicassoInstance = picassoBuilder.build();

        }
        return sPicassoInstance;
    }

    /**
     * Each call makes a fresh client and builder, so callers can add options before build().
     */
    public static Picasso.Builder getSafeBuilder() {
        OkHttpClient client = OkHttpHelper.createOkHttpClientWithOwnSslContext();

        return new Picasso.Builder(ApplicationBase.getAppContext())
                .downloader(new OkHttpDownloader(client));
    }
}
