// Stand-in for the AdMarvel SDK (com.admarvel.android.ads.AdMarvelUtils); no ads are fetched here.
package com.admarvel.android.ads;

public class AdMarvelUtils {

    public enum SDKAdNetwork {
        ADMARVEL
    }

    public enum ErrorReason {
        NO_AD_FOUND
    }
}
