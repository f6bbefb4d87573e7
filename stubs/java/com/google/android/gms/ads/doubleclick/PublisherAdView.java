// Stand-in for Google Mobile Ads (com.google.android.gms.ads.doubleclick.PublisherAdView); no ads are fetched here,
// the view only shows a plain "Ad" placeholder.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends TextView {
    private String adUnitId;

    public PublisherAdView(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.DKGRAY);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSizes(AdSize... adSizes) {
        if (adSizes != null && adSizes.length > 0) {
            float density = getResources().getDisplayMetrics().density;
            setMinimumWidth((int) (adSizes[0].getWidth() * density));
            setMinimumHeight((int) (adSizes[0].getHeight() * density));
        }
    }

    /** Nothing is loaded; the placeholder stays. */
    public void loadAd(PublisherAdRequest adRequest) {
    }
}
