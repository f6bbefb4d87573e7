// Small replacement for robospice-okhttp (not served by a registry): a SpiceService that owns one
// OkHttpClient and hands it to every OkHttpSpiceRequest it receives.
package com.octo.android.robospice.okhttp;

import com.octo.android.robospice.SpiceService;
import com.octo.android.robospice.request.CachedSpiceRequest;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.okhttp.OkHttpSpiceRequest;
import com.squareup.okhttp.OkHttpClient;

import java.util.Set;

public abstract class OkHttpSpiceService extends SpiceService {

    private OkHttpClient okHttpClient;

    /**
     * Builds the client this service uses. Subclasses may override it; it is called once per
     * service instance and the result is kept.
     */
    protected OkHttpClient getOkHttpClient() {
        return new OkHttpClient();
    }

    private synchronized OkHttpClient client() {
        if (okHttpClient == null) {
            okHttpClient = getOkHttpClient();
        }
        return okHttpClient;
    }

    @Override
    public void addRequest(CachedSpiceRequest<?> request, Set<RequestListener<?>> listRequestListener) {
        SpiceRequest<?> wrapped = request.getSpiceRequest();
        if (wrapped instanceof OkHttpSpiceRequest) {
            ((OkHttpSpiceRequest<?>) wrapped).setOkHttpClient(client());
        }
        super.addRequest(request, listRequestListener);
    }
}
