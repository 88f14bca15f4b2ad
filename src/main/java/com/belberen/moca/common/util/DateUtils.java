package com.belberen.moca.common.util;

import com.belberen.moca.util.MocaUtils;
import com.belberen.util.Pair;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.TemporalAccessor;
import java.util.Date;
import java.util.Map;

/**
 * Date and time helpers of the search restrictions. A date range is a map with "start" and "end"
 * entries, each a Date or an ISO-8601 text (date, date-time, optionally with an offset); when the
 * restriction options hold "time": true the entries are times of day ("HH:mm[:ss]"). Instances hold
 * no state and may be shared.
 */
public class DateUtils {

    private static final String TIME_OPTION = "time";

    /**
     * The optional sections allow a bare date, or a date with "T" followed by hours and minutes.
     * Seconds, milliseconds and an offset ("+hh:mm", "Z" or "+hhmm") may follow.
     */
    private static final DateTimeFormatter DATE_PARSER =
            DateTimeFormatter.ofPattern("yyyy-MM-dd['T'HH:mm[:ss][.SSS][XXX][XX]]");
    private static final DateTimeFormatter TIME_PARSER = DateTimeFormatter.ofPattern("HH:mm[:ss]");
    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("HHmmss");

    /**
     * @throws IllegalArgumentException if the value is not a start/end map of dates (or times)
     */
    public Pair<Date, Date> parseDateRange(Object value, Map<String, Object> options) {
        if (!(value instanceof Map<?, ?>)) {
            throw new IllegalArgumentException("Not a date range [" + value + "]");
        }
        Map<?, ?> range = (Map<?, ?>) value;
        boolean time = isTime(options);
        // A missing start or end is null and fails in toDate as "Not a date".
        return new Pair<Date, Date>(toDate(range.get("start"), time),
                toDate(range.get("end"), time));
    }

    public boolean isTime(Map<String, Object> options) {
        // Anything other than Boolean true or the text "true" in any case counts as false,
        // including a missing option.
        return options != null && Boolean.parseBoolean(String.valueOf(options.get(TIME_OPTION)));
    }

    /** The time of day as zero-padded 24-hour "HHmmss". */
    public String dateToTime(Date date) {
        return TIME_FORMAT.format(toLocal(date));
    }

    /** The time of day as seconds since midnight. */
    public int timeAsInt(Date date) {
        // For example, 01:02:03 gives 3723 (3600 + 120 + 3).
        return toLocal(date).toLocalTime().toSecondOfDay();
    }

    /** The date in the MOCA date format "yyyyMMddHHmmss". */
    public String mocaDateFormat(Date date) {
        return MocaUtils.formatDate(date);
    }

    /**
     * Uses the JVM's default time zone, so results depend on the server's zone.
     */
    private static LocalDateTime toLocal(Date date) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(date.getTime()), ZoneId.systemDefault());
    }

    private static Date toDate(Object value, boolean time) {
        if (value instanceof Date) {
            return (Date) value;
        }
        if (!(value instanceof String)) {
            throw new IllegalArgumentException("Not a date [" + value + "]");
        }
        try {
            LocalDateTime local;
            if (time) {
                // Times are placed on epoch day 0, so only the time-of-day part carries meaning.
                local = LocalTime.parse((String) value, TIME_PARSER).atDate(LocalDate.ofEpochDay(0));
            }
            else {
                // parseBest tries the offset form first, then date-time, then bare date, and keeps
                // the first that fits.
                TemporalAccessor parsed = DATE_PARSER.parseBest((String) value,
                        OffsetDateTime::from, LocalDateTime::from, LocalDate::from);
                if (parsed instanceof OffsetDateTime) {
                    // An explicit offset fixes the instant, so the system zone is not used.
                    return Date.from(((OffsetDateTime) parsed).toInstant());
                }
                // A bare date means the start of that day in the system zone.
                local = parsed instanceof LocalDate ? ((LocalDate) parsed).atStartOfDay()
                        : (LocalDateTime) parsed;
            }
            return Date.from(local.atZone(ZoneId.systemDefault()).toInstant());
        }
        catch (DateTimeParseException e) {
            throw new IllegalArgumentException("Not a date [" + value + "]", e);
        }
    }
}
