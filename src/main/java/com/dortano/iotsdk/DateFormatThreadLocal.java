/*
 * Gives each thread its own SimpleDateFormat, because instances aren't thread-safe.
 */
package com.dortano.iotsdk;

import java.text.SimpleDateFormat;

final class DateFormatThreadLocal extends ThreadLocal<SimpleDateFormat> {
    @Override
    protected final SimpleDateFormat initialValue() {
        return new SimpleDateFormat();
    }
}
