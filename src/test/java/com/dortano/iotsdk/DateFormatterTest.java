/*
 * Checks DateFormatter.formatDate against a fixed local time. It applies a full pattern and then
 * yy in turn, so the second call can't reuse the first pattern, and expects null for a null date
 * or pattern.
 */
package com.dortano.iotsdk;

import org.junit.Test;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class DateFormatterTest {

    @Test
    public void eachCallAppliesItsOwnPatternAndNullGivesNull() {
        Calendar c = Calendar.getInstance();
        // Months are zero-based, so MARCH prints as 03; milliseconds keep the current value, but
        // neither pattern prints them.
        c.set(2026, Calendar.MARCH, 4, 5, 6, 7);

        assertEquals("2026-03-04 05:06:07", DateFormatter.formatDate(c.getTime(), "yyyy-MM-dd HH:mm:ss", null));
        assertEquals("26", DateFormatter.formatDate(c.getTime(), "yy", null));
        assertNull(DateFormatter.formatDate(null, "yy", null));
        assertNull(DateFormatter.formatDate(c.getTime(), null, null));
    }
}
