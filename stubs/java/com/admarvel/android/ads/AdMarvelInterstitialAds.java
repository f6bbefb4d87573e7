// Stand-in for the AdMarvel SDK (com.admarvel.android.ads.AdMarvelInterstitialAds); no ads are fetched here:
// every request ends in onFailedToReceiveInterstitialAd.
package com.admarvel.android.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class AdMarvelInterstitialAds {

    public interface AdMarvelInterstitialAdListener {
        void onRequestInterstitialAd(AdMarvelInterstitialAds adMarvelInterstitialAds);

        void onReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork sdkAdNetwork,
                AdMarvelInterstitialAds adMarvelInterstitialAds, AdMarvelAd adMarvelAd);

        void onFailedToReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork sdkAdNetwork,
                AdMarvelInterstitialAds adMarvelInterstitialAds, int errorCode, AdMarvelUtils.ErrorReason errorReason);

        void onClickInterstitialAd(String clickUrl, AdMarvelInterstitialAds adMarvelInterstitialAds);

        void onCloseInterstitialAd(AdMarvelInterstitialAds adMarvelInterstitialAds);

        void onInterstitialDisplayed(AdMarvelInterstitialAds adMarvelInterstitialAds);

        void onAdmarvelActivityLaunched(AdMarvelActivity adMarvelActivity,
                AdMarvelInterstitialAds adMarvelInterstitialAds);

        void onAdMarvelVideoActivityLaunched(AdMarvelVideoActivity adMarvelVideoActivity,
                AdMarvelInterstitialAds adMarvelInterstitialAds);
    }

    private AdMarvelInterstitialAdListener listener;

    public AdMarvelInterstitialAds(Context context) {
    }

    public AdMarvelInterstitialAds(Context context, int textBackgroundColor, int textBorderColor,
            int textFontColor, int textFontSize) {
    }

    public void setListener(AdMarvelInterstitialAdListener adListener) {
        listener = adListener;
    }

    /** Reports onRequestInterstitialAd, then onFailedToReceiveInterstitialAd, on the main thread. */
    public void requestNewInterstitialAd(Context context, Map<String, Object> targetParams,
            String partnerId, String siteId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdMarvelInterstitialAdListener current = listener;
                if (current != null) {
                    current.onRequestInterstitialAd(AdMarvelInterstitialAds.this);
                    current.onFailedToReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork.ADMARVEL,
                            AdMarvelInterstitialAds.this, 0, AdMarvelUtils.ErrorReason.NO_AD_FOUND);
                }
            }
        });
    }

    /** There is never an ad to show here. */
    public void displayInterstitial(Activity activity, AdMarvelUtils.SDKAdNetwork sdkAdNetwork,
            String pubId, AdMarvelAd adMarvelAd) {
    }
}
