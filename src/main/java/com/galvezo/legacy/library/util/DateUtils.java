/*
 * Turns an epoch time in milliseconds into an English relative phrase such as "5 minutes ago", by
 * comparing it in whole seconds with the device's current clock. The difference is checked against
 * rising thresholds built from the MINUTE to MONTH constants. The first threshold it falls under
 * picks the phrase.
 */
package com.galvezo.legacy.library.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Helper class for obtaining date time in a pretty format.
 */
public class DateUtils {

    public static final String TIMEZONE_GMT = "GMT";

    private static final int MINUTE = 60;
    private static final int HOUR = 60 * MINUTE;
    private static final int DAY = 24 * HOUR;
    private static final int WEEK = 7 * DAY;
    /**
     * A month is counted as a flat 30 days. So 45 days reads "Last month", and 100 days reads 100
     * / 30 = "3 months ago".
     */
    private static final int MONTH = 30 * DAY;

    public static final String TWEET_DATE_FORMAT = "EEE, dd MMM yyyy HH:mm:ss +SSSS";
    public static final String DATE_FORMAT_SHORT = "EEE, dd MMM yyyy";
    public static final String DATE_FORMAT_LONG = "EEE, dd MMM yyyy HH:mm:ss";

    public static String getTimeInterval(long milliseconds) {
        String result = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_LONG);
            sdf.setTimeZone(TimeZone.getTimeZone(TIMEZONE_GMT));
            Date date = new Date(milliseconds);
            long serverTimeSeconds = date.getTime() / 1000;
            // Both times are cut to whole seconds before subtracting, so sub-second gaps are lost.
            long difference = (Calendar.getInstance().getTimeInMillis() / 1000) - serverTimeSeconds;
            // A time in the future gives a negative difference and is shown as "1 second ago". A
            // difference of exactly 0 drops to the seconds branch and reads "0 seconds ago".
            if (difference < 0) {
                result = "1 second ago";
            } else if (difference == 1) {
                result = "1 second ago";
            } else if (difference < MINUTE) {
                result = difference + " seconds ago";
            } else if (difference < 2 * MINUTE) {
                result = "1 minute ago";
            } else if (difference < HOUR) {
                result = difference / MINUTE + " minutes ago";
            } else if (difference < 2 * HOUR) {
                result = "1 hour ago";
            } else if (difference < DAY) {
                result = difference / HOUR + " hours ago";
            } else if (difference < 2 * DAY) {
                result = "Yesterday";
            } else if (difference < WEEK) {
                result = difference / DAY + " days ago";
            } else if (difference < 2 * WEEK) {
                result = "A week ago";
            } else if (difference < MONTH) {
                result = difference / WEEK + " weeks ago";
            } else if (difference < 2 * MONTH) {
                result = "Last month";
            } else {
                result = difference / MONTH + " months ago";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
