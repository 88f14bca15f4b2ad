package com.belberen.moca.util;

import java.util.Date;

/**
 * Date helpers.
 */
public class DateUtils {

    private DateUtils() {
    }

    /**
     * @return a copy of the date (of the same class, e.g. a Timestamp), or null for null
     */
    public static Date copyDate(Date date) {
        // clone keeps the runtime class, so a Timestamp stays a Timestamp.
        return date == null ? null : (Date) date.clone();
    }
}
