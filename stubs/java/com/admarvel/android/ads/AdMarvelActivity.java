// Stand-in for the AdMarvel SDK (com.admarvel.android.ads.AdMarvelActivity); no ads are fetched here and it is never launched.
package com.admarvel.android.ads;

import android.app.Activity;

public class AdMarvelActivity extends Activity {
}
