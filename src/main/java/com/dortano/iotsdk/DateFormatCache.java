/*
 * Hands out one reusable SimpleDateFormat per thread; applyPattern changes it in place, so a
 * formatter fetched earlier on that thread changes too.
 */
package com.dortano.iotsdk;

import java.text.SimpleDateFormat;

final class DateFormatCache {
    private static ThreadLocal<SimpleDateFormat> formatCache = new DateFormatThreadLocal();

    public static SimpleDateFormat getFormatter(String format) {
        SimpleDateFormat formatter = formatCache.get();
        formatter.applyPattern(format);
        return formatter;
    }
}
