/*
 * Shortens counts for display: numbers below 1000 stay as they are, and larger ones become
 * thousands with one decimal, so 1250 becomes 1.3k.
 */
package com.galvezo.shared.util;

public class NumberFormatter {

    public static String getUiFriendlyCount(int number) {
        String retString;
        if (number < 1000) {
            retString = String.valueOf(number);
        } else {
            // thousands, rounded to one decimal place
            float thousands = Math.round(number / 100.0F) / 10.0F;

            // Whole thousands keep their decimal, so 2000 gives 2.0k.
            retString = thousands + "k";
        }
        return retString;
    }
}
