// Stand-in for the AdMarvel SDK (com.admarvel.android.ads.AdMarvelView); no ads are fetched here,
// the view only shows a plain "Ad" placeholder.
package com.admarvel.android.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import java.util.Map;

public class AdMarvelView extends TextView {

    public AdMarvelView(Context context) {
        super(context);
        showPlaceholder();
    }

    /** Used when the view is declared in a layout file. */
    public AdMarvelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        showPlaceholder();
    }

    private void showPlaceholder() {
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.DKGRAY);
        setBackgroundColor(Color.LTGRAY);
    }

    /** Nothing is requested; the placeholder stays. */
    public void requestNewAd(Map<String, Object> targetParams, String partnerId, String siteId) {
    }

    public void destroy() {
    }
}
