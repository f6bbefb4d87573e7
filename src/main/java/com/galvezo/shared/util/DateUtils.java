/*
 * Formats and parses dates for display: fixed-pattern formatters, Twitter-style timestamp parsing,
 * ISO 8601 conversion, and labels such as today, tomorrow or "N min(s) ago".
 * formatTimeAgoIfLastWeek chooses between a relative label and formatDayMonthDate's heading using
 * a one-week threshold. The static formatters are created without a locale, so they use the
 * default one, and each instance is shared by every caller.
 */
package com.galvezo.shared.util;

import com.galvezo.legacy.library.application.ApplicationBase;
import com.galvezo.legacy.library.fanatixlib.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DateUtils {
    /**
     * Pattern k runs from 1 to 24, so midnight prints as 24:00.
     */
    public static final DateFormat TIME_FORMATTER = new SimpleDateFormat("k:mm");

    public static final DateFormat DAY_FORMATTER = new SimpleDateFormat("EEEE"); // Monday

    public static final DateFormat DAY_TIME_FORMATTER = new SimpleDateFormat("EEEE, k:mm");

    /**
     * One week is 604,800,000 ms.
     */
    private static final long WEEK_MS = 7L * 24 * 60 * 60 * 1000;

    private static DateFormat GROUP_HEADING_DATE_FORMAT = new SimpleDateFormat("EEEE MMMM d");  // Monday April 18

    public static final String formatDay(Date date) {
        // E.g. Monday
        return DAY_FORMATTER.format(date);
    }

    public static final Date parseTwitterDate(String date) throws ParseException {
        // e.g. Thu, 27 Jun 2013 00:13:00 +0000
        DateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy kk:mm:ss zzz", Locale.US);
        try {
            // The US locale lets English day and month names parse whatever the device locale is.
            return dateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            // The failure is logged and then rethrown to the caller.
            throw e;
        }
    }

    /**
     * Provides two methods for converting dates to and from an ISO 8601 string The format used is of
     * the form: 2004-02-12T15:19:21+00:00
     */
    public final static class ISO8601 {

        /**
         * Transform Calendar to ISO 8601 string.
         */
        public static String fromCalendar(final Calendar calendar) {
            Date date = calendar.getTime();
            // Pattern Z gives +0000 in the device's default zone, not the calendar's own zone.
            String formatted = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(date);
            // In 2004-02-12T15:19:21+0000 (24 characters), index 22 splits +00 from 00, which
            // yields +00:00.
            return formatted.substring(0, 22) + ":" + formatted.substring(22);
        }

        /**
         * Get current date and time formatted as ISO 8601 string.
         */
        public static String now() {
            return fromCalendar(GregorianCalendar.getInstance());
        }

        /**
         * Transform ISO 8601 string to Calendar.
         */
        public static Calendar toCalendar(final String iso8601string) throws ParseException {
            Calendar calendar = GregorianCalendar.getInstance();
            // A "Z" suffix is rewritten as an offset, whose colon is dropped as pattern Z reads
            // +0000, not +00:00. Input without milliseconds, such as 2004-02-12T15:19:21+00:00, is
            // read by the second pattern.
            String s = iso8601string.replace("Z", "+00:00").replaceAll("([+-]\\d\\d):(\\d\\d)$", "$1$2");
            Date date;
            try {
                // For example, 2004-02-12T15:19:21.123Z becomes 2004-02-12T15:19:21.123+0000 and
                // matches this pattern.
                date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").parse(s);
            } catch (ParseException e) {
                // A failure here is not caught and propagates to the caller.
                date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(s);
            }
            calendar.setTime(date);
            return calendar;
        }
    }

    public static boolean isToday(Calendar toDate) {
        Calendar today = new GregorianCalendar();
        // Both day of year and year must match; day of year alone would confuse the same date in
        // different years.
        return today.get(GregorianCalendar.DAY_OF_YEAR) == toDate.get(GregorianCalendar.DAY_OF_YEAR) && today.get(GregorianCalendar.YEAR) == toDate.get(GregorianCalendar.YEAR);
    }

    public static boolean isTomorrow(Calendar toDate) {
        Calendar tomorrow = new GregorianCalendar();
        // Adding a day rolls the month and year, so 31 December becomes 1 January of the next
        // year.
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        return tomorrow.get(GregorianCalendar.DAY_OF_YEAR) == toDate.get(GregorianCalendar.DAY_OF_YEAR) && tomorrow.get(GregorianCalendar.YEAR) == toDate.get(GregorianCalendar.YEAR);
    }

    public static String formatDayMonthDate(Calendar calendar) {
        String formattedDate;
        if (isToday(calendar)) {
            formattedDate = ApplicationBase.getAppContext().getResources().getString(R.string.event_group_heading_today);
        } else if (isTomorrow(calendar)) {
            formattedDate = ApplicationBase.getAppContext().getResources().getString(R.string.event_group_heading_tomorrow);
        } else {
            // Any date other than today or tomorrow, including past ones, gets a heading in the
            // default locale.
            formattedDate = GROUP_HEADING_DATE_FORMAT.format(calendar.getTime());
        }
        return formattedDate;
    }

    public static String formatTimeAgo(Calendar calendar) {
        long utcLastActivity = calendar.getTime().getTime();
        // Integer division truncates, so 119 seconds gives 1 min(s) and 90 minutes gives 1
        // hour(s).
        long diffSecs = (System.currentTimeMillis() - utcLastActivity) / 1000;
        long diffMins = diffSecs / 60;
        long diffHrs = diffMins / 60;
        long diffDays = diffHrs / 24;

        // A future date gives a negative difference and also lands here.
        if (diffSecs < 60) {
            return "A moment ago";
        } else if (diffMins < 60) {
            return diffMins + " min(s) ago";
        } else if (diffHrs < 24) {
            return diffHrs + " hour(s) ago";
        } else {
            return diffDays + " day(s) ago";
        }
    }

    public static String formatTimeAgoIfLastWeek(long utcMillis) {
        Calendar cal = new GregorianCalendar();
        cal.setTimeInMillis(utcMillis);
        return formatTimeAgoIfLastWeek(cal);
    }

    public static String formatTimeAgoIfLastWeek(Calendar cal) {
        // Exactly one week old is still shown as relative, because the test is strictly greater.
        if (System.currentTimeMillis() - cal.getTimeInMillis() > WEEK_MS) {
            return formatDayMonthDate(cal);
        }
        return formatTimeAgo(cal);
    }
}
