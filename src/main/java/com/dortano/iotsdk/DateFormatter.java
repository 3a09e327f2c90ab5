/*
 * Formats a date by pattern, returning null for a null date or pattern or on any error. Without a
 * locale the per-thread formatter is reused; a locale such as en_US becomes tag en-US for a new
 * formatter.
 */
package com.dortano.iotsdk;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class DateFormatter {
    public static String formatDate(Date date, String format, String locale) {
        if (date == null || format == null) {
            return null;
        }
        try {
            SimpleDateFormat formatter = locale == null ? DateFormatCache.getFormatter(format)
                    : new SimpleDateFormat(format, Locale.forLanguageTag(locale.replace('_', '-')));
            return formatter.format(date);
        } catch (Exception e) {
            return null;
        }
    }
}
