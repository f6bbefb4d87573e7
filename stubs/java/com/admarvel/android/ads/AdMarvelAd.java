// Stand-in for the AdMarvel SDK (com.admarvel.android.ads.AdMarvelAd); no ads are fetched here.
package com.admarvel.android.ads;

public class AdMarvelAd {
    private final String pubId;

    AdMarvelAd(String pubId) {
        this.pubId = pubId;
    }

    public String getPubId() {
        return pubId;
    }
}
