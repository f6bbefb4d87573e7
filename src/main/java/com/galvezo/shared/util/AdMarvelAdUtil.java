/*
 * Decides whether an interstitial ad may be shown. A single shared instance counts each request
 * that carries both ids and allows one show in every showFrequency requests, capped at dailyLimit
 * shows per local day. The public method passes in the current day key, while the protected
 * overload takes it as an argument. Both overloads update the same counters, so all callers see
 * one running sequence.
 */
package com.galvezo.shared.util;

import java.util.Calendar;

public class AdMarvelAdUtil {

    private static AdMarvelAdUtil sInstance = new AdMarvelAdUtil();

    /**
     * mAdsReceivedCounter counts requests that have both ids set. The shown count belongs to the
     * day key stored in mTodaysDayInt.
     */
    private int mAdsReceivedCounter, mTodaysInterstitialAdsShownCount, mTodaysDayInt;

    private AdMarvelAdUtil() {
        mTodaysInterstitialAdsShownCount = 0;
        mAdsReceivedCounter = 0;
        // The day starts as today, so the first day's shows count from zero without needing a
        // reset.
        mTodaysDayInt = today();
    }

    public static AdMarvelAdUtil getsInstance() {
        return sInstance;
    }

    public boolean canShowInterstitialAd(String adMarvelSiteId, String adMarvelPublisherId, int showFrequency, int dailyLimit) {
        return canShowInterstitialAd(adMarvelSiteId, adMarvelPublisherId, showFrequency, dailyLimit, today());
    }

    /** The local day, different for the same weekday of another week, e.g. 2026347. */
    private static int today() {
        Calendar now = Calendar.getInstance();
        // A year of 2026 and day of year 347 give 2026347. Day of year is at most 366, so keys
        // from different years never collide.
        return now.get(Calendar.YEAR) * 1000 + now.get(Calendar.DAY_OF_YEAR);
    }

    protected boolean canShowInterstitialAd(String adMarvelSiteId, String adMarvelPublisherId, int showFrequency, 
                                            int dailyLimit, int todaysDayInt) {
        boolean showAd = false;

        if(adMarvelSiteId != null && adMarvelPublisherId != null) {
            mAdsReceivedCounter++;

            // With showFrequency 3, requests 1, 4 and 7 pass, because counter minus one is 0, 3
            // and 6. A showFrequency of zero makes the modulus throw ArithmeticException.
            if((mAdsReceivedCounter - 1) % showFrequency == 0) {
                //if a day has passed, reset the ad count and day int
                if(todaysDayInt != mTodaysDayInt) {
                    // The day only changes on a request that lands on a frequency slot, so the
                    // reset happens then rather than at midnight.
                    mTodaysDayInt = todaysDayInt;
                    mTodaysInterstitialAdsShownCount = 0;
                }

                //only show this ad if the daily limit hasn't been reached
                if(mTodaysInterstitialAdsShownCount < dailyLimit) {
                    // A dailyLimit of zero or less never allows a show.
                    showAd = true;
                    mTodaysInterstitialAdsShownCount++;
                }
            }
        }

        return showAd;
    }

    /**
     * mTodaysDayInt is left as it is, so the next day comparison still uses the stored day.
     */
    protected void reset() {
        mTodaysInterstitialAdsShownCount = 0;
        mAdsReceivedCounter = 0;
    }
}
