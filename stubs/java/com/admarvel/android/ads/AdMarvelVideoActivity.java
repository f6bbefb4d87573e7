// Stand-in for the AdMarvel SDK (com.admarvel.android.ads.AdMarvelVideoActivity); no ads are fetched here and it is never launched.
package com.admarvel.android.ads;

import android.app.Activity;

public class AdMarvelVideoActivity extends Activity {
}
