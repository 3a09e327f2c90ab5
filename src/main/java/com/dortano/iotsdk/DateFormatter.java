package com.dortano.iotsdk;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class DateFormatter {
    public static String formatDate(Date date, String format, String locale) {
        if (date == null || format == null) {
            return null;
        }
        try {
            SimpleDateFormat formatter = DateFormatCache.getFormatter(format);
            return formatter.format(date);
        } catch (Exception e) {
            return null;
        }
    }
}
