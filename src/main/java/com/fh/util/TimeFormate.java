/*
 * Formats epoch milliseconds as a year-month-day, 24-hour stamp in the device's time zone; a new
 * SimpleDateFormat per call means no formatter is shared between threads.
 */
package com.fh.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeFormate {
    public static String formatYMD_HMS(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
    }
}
