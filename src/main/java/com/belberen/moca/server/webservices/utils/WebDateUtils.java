package com.belberen.moca.server.webservices.utils;

import com.belberen.moca.servlet.date.DateParseException;
import com.belberen.moca.servlet.date.MocaUTCDateFormat;

import java.util.Date;
import java.util.regex.Pattern;

/**
 * Dates on the wire of the web services: written as <code>yyyy-MM-dd'T'HH:mm:ss.SSSZ</code> in
 * UTC, read as ISO 8601 (with or without time, zone and milliseconds).
 */
public class WebDateUtils {

    /**
     * Parses an ISO 8601 date.
     *
     * @return the date, or null for null
     * @throws IllegalArgumentException if the text is not an ISO 8601 date
     */
    public static Date parseDate(String value) {
        if (value == null) {
            return null;
        }
        try {
            // A new format per call, so no instance is shared between callers.
            return new MocaUTCDateFormat().parse(value);
        }
        catch (DateParseException | java.text.ParseException e) {
            throw new IllegalArgumentException("Invalid date [" + value + "]", e);
        }
    }

    /**
     * Turns a date-like value into a date: a Date as it is, a Long as milliseconds since the
     * epoch, a string in the web date format parsed.
     *
     * @return the date, or null when the value is not date-like
     * @throws IllegalArgumentException for a string in the web date format that is no date
     */
    public static Date parseDate(Object value) {
        if (value instanceof Date) {
            return (Date) value;
        }
        if (value instanceof Long) {
            // Only Long counts as epoch milliseconds; an Integer gives null.
            return new Date((Long) value);
        }
        // A string without the exact web shape gives null rather than an error, even if it is
        // valid ISO 8601 such as "2020-01-02".
        if (value instanceof String && isDateFormatted((String) value)) {
            return parseDate((String) value);
        }
        return null;
    }

    public static String format(Date date) {
        // Null in, null out.
        return date == null ? null : new MocaUTCDateFormat().format(date);
    }

    /**
     * @return whether the text has the shape of the web date format, e.g.
     *         2020-01-02T03:04:05.006+0000
     */
    public static boolean isDateFormatted(String value) {
        return value != null && WEB_DATE.matcher(value).matches();
    }

    /**
     * Exactly three millisecond digits are needed, and the zone must be Z or a sign with four
     * digits. "+00:00" does not match.
     */
    private static final Pattern WEB_DATE =
            Pattern.compile("\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}\\.\\d{3}([+-]\\d{4}|Z)");
}
