/*
 * Checks that DateUtils.ISO8601 reads a UTC time with milliseconds and Z, or with a +00:00 offset,
 * as the same instant, and that formatting then parsing keeps it.
 */
package com.galvezo.shared.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DateUtilsTest {

    @Test
    public void isoTimesAreReadWithAndWithoutMilliseconds() throws Exception {
        Calendar kickOff = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        // clear() drops the current milliseconds, so the expected instant ends in .000 like the
        // strings.
        kickOff.clear();
        kickOff.set(2004, Calendar.FEBRUARY, 12, 15, 19, 21);
        long expected = kickOff.getTimeInMillis();

        assertEquals(expected, DateUtils.ISO8601.toCalendar("2004-02-12T15:19:21.000Z").getTimeInMillis());
        assertEquals(expected, DateUtils.ISO8601.toCalendar("2004-02-12T15:19:21+00:00").getTimeInMillis());
        assertEquals(expected, DateUtils.ISO8601.toCalendar(DateUtils.ISO8601.fromCalendar(kickOff)).getTimeInMillis());
    }
}
