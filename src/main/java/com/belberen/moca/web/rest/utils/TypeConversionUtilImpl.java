package com.belberen.moca.web.rest.utils;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

/**
 * Converts request and result values (mostly strings) to the String, Integer, Double, Boolean and
 * Date types of the web resources' properties. A value that already has the type is returned as
 * it is; null stays null.
 */
public class TypeConversionUtilImpl implements TypeConversionUtil {

    @Override
    public Object parseAsType(Object value, Class<?> targetType) throws UnsupportedTypeConversionException {
        // For a primitive target isInstance is always false, so a boxed value such as an Integer
        // still goes through the matching parse method below.
        if (value == null || targetType.isInstance(value)) {
            return value;
        }
        if (targetType == String.class) {
            return parseString(value);
        }
        if (targetType == Integer.class || targetType == int.class) {
            return parseInt(value);
        }
        if (targetType == Double.class || targetType == double.class) {
            return parseDouble(value);
        }
        if (targetType == Boolean.class || targetType == boolean.class) {
            return parseBoolean(value);
        }
        if (targetType == Date.class) {
            return parseDate(value);
        }
        throw new UnsupportedTypeConversionException(value, targetType);
    }

    /**
     * true/1 and false/0 (any case), or a number (not 0 is true).
     */
    @Override
    public boolean parseBoolean(Object value) throws UnsupportedTypeConversionException {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            // NaN counts as true, because it is not equal to 0.
            return ((Number) value).doubleValue() != 0;
        }
        // The text is trimmed, so " TRUE " gives true. "yes" or "2" is refused.
        String text = String.valueOf(value).trim();
        if (text.equalsIgnoreCase("true") || text.equals("1")) {
            return true;
        }
        if (text.equalsIgnoreCase("false") || text.equals("0")) {
            return false;
        }
        throw new UnsupportedTypeConversionException(value, boolean.class);
    }

    /**
     * A Date, a Long (milliseconds) or an ISO 8601 text.
     */
    @Override
    public Date parseDate(Object value) throws UnsupportedTypeConversionException {
        try {
            // Strings use the text overload and other values use the object overload. A null
            // result falls through to the refusal below.
            Date date = value instanceof String ? dateUtil.parseDate((String) value) : dateUtil.parseDate(value);
            if (date != null) {
                return date;
            }
        }
        catch (DateParseException e) {
            throw new UnsupportedTypeConversionException(value, Date.class, e);
        }
        throw new UnsupportedTypeConversionException(value, Date.class);
    }

    @Override
    public double parseDouble(Object value) throws UnsupportedTypeConversionException {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        try {
            // Double.parseDouble also takes forms such as "1e3", "NaN" and "Infinity".
            return Double.parseDouble(String.valueOf(value).trim());
        }
        catch (NumberFormatException e) {
            throw new UnsupportedTypeConversionException(value, double.class, e);
        }
    }

    /**
     * A whole number: 2.5 or "2.5" is refused.
     */
    @Override
    public int parseInt(Object value) throws UnsupportedTypeConversionException {
        double number = parseDouble(value);
        // NaN fails the rint test and infinities fail the range test. The accepted range is
        // -2147483647 to 2147483647, and "2.0" gives 2.
        if (number != Math.rint(number) || Math.abs(number) > Integer.MAX_VALUE) {
            throw new UnsupportedTypeConversionException(value, int.class);
        }
        return (int) number;
    }

    /**
     * A date is written in the web date format, other values with toString().
     */
    @Override
    public String parseString(Object value) throws UnsupportedTypeConversionException {
        // When this is reached from parseAsType, the value is never null.
        return value instanceof Date ? dateUtil.format((Date) value) : value.toString();
    }

    @Autowired
    @Qualifier("dateUtil")
    public void setDateUtil(DateUtil dateUtil) {
        this.dateUtil = dateUtil;
    }

    private DateUtil dateUtil;
}
