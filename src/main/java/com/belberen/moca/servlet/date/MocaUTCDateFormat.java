package com.belberen.moca.servlet.date;

import com.fasterxml.jackson.databind.util.ISO8601DateFormat;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 
 * Date format used with Jackson that works in UTC:
 *    * Dates sent to Jackson are formatted in UTC.
 *    * Dates taken from Jackson are parsed as ISO8601 dates.
 *
 */
public final class MocaUTCDateFormat extends DateFormat {

    
    private static final long serialVersionUID = 758915334236988500L;
    /**
     * Initializes a JSON <=> JAVA DateFormat
     * <b>WARNING:</b> This Object should be considered to have NO time zone information.  
     * The time should always be considered as a UTC time.
     */
    public MocaUTCDateFormat() {
        super();
        // DateFormat leaves calendar and numberFormat unset; they are filled so inherited methods
        // that use them have values.
        super.calendar = new GregorianCalendar();
        super.numberFormat = new DecimalFormat();
        // Jackson's ISO8601 format is tried first; the JDK formatter is pinned to UTC
        isoJackson = new ISO8601DateFormat();
        // Output looks like 2020-01-02T03:04:05.006+0000, with milliseconds and a numeric offset
        // that is always +0000.
        isoJava = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        isoJava.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Format a HTTP Date into an ISO8601 formatted string.
     * 
     * @param date
     *            - A Date
     * @param toAppendTo
     *            - Existing string buffer to write to
     * @param fieldPosition
     *            - A FieldPosition
     * @return A string buffer with the formatted date appended.
     */
    @Override
    public StringBuffer format(final Date date, final StringBuffer toAppendTo,
                               final FieldPosition fieldPosition) {
        // Formatting always uses the JDK formatter in UTC, never the Jackson one.
        final StringBuffer buf = isoJava.format(date, toAppendTo, fieldPosition);
        return buf; 
    }

   

    /**
     * Parse an ISO8601 formatted date and return the Date object. This will
     * first use the Jackson date format and if it fails try the JDK SimpleDateFormat.
     * 
     * @param source
     *            - A date formatted as a string.
     * @param pos
     *            - A ParsePosition
     * @return A Date
     * @throws DateParseException if the date cannot be parsed.
     */
    @Override
    public Date parse(final String source, final ParsePosition pos) {
        Date date = null;
        Exception exception = null;
        try {
            // Jackson gets its own position copy so a failed attempt cannot move pos before the
            // JDK fallback uses it.
            final ParsePosition newParse = new ParsePosition(pos.getIndex());
            date = isoJackson.parse(source, newParse);
        } catch (final Exception e) {
            exception = e;
            logger.debug(e);
        }
        // Reached both when Jackson returns null and when it throws; the kept exception becomes
        // the cause if the fallback also fails.
        if (date == null) {
            date = tryJavaFormatter(source, pos, exception);
        }
        return date;
    }

    private Date tryJavaFormatter(final String source, final ParsePosition pos, final Exception exception) {
        // try the JDK SimpleDateFormatter as well
        final Date date = isoJava.parse(source, pos);
        if (date == null) {
            // Fails by throwing instead of returning null; the cause is null when Jackson returned
            // null without throwing.
            throw new DateParseException(exception);
        }
        return date;
    }

    /**
     * Parse an ISO8601 formatted date and return the Date object.
     * 
     * @param source
     * @return a Date object.
     */
    @Override
    public Date parse(final String source) throws ParseException {
        // Never throws ParseException; bad input produces DateParseException.
        return this.parse(source, new ParsePosition(0));
    }

    /**
     * Create a copy of this formatter.
     * 
     * @return - A cloned formatter
     */
    @Override
    public Object clone() {
        // A fresh instance is built instead of a field copy, so the clone shares no formatter
        // state with the original.
        final MocaUTCDateFormat dateFormat = new MocaUTCDateFormat();
        return dateFormat;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + (isoJackson == null ? 0 : isoJackson.hashCode());
        result = prime * result + (isoJava == null ? 0 : isoJava.hashCode());
        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final MocaUTCDateFormat other = (MocaUTCDateFormat) obj;
        if (isoJackson == null) {
            if (other.isoJackson != null) {
                return false;
            }
        } else if (!isoJackson.equals(other.isoJackson)) {
            return false;
        }
        if (isoJava == null) {
            if (other.isoJava != null) {
                return false;
            }
        } else if (!isoJava.equals(other.isoJava)) {
            return false;
        }
        return true;
    }

    private final static Logger logger = LogManager.getLogger(MocaUTCDateFormat.class);
    private final DateFormat isoJackson;
    private final DateFormat isoJava;
}
