// Stand-in for the BPP storage service client (outside code), kept in stubs/.
package com.belberen.bpp.storage;

import com.google.common.io.BaseEncoding;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;

/**
 * The OData (Edm) types of entity properties. Values of a type are held as: STRING String,
 * BOOLEAN Boolean, BYTE/INT16/INT32 Integer, INT64 Long, SINGLE/DOUBLE Double,
 * DECIMAL BigDecimal, DATETIME org.joda.time.DateTime, BINARY byte[].
 */
public enum ODataType {
    BINARY, BOOLEAN, BYTE, DATETIME, DECIMAL, DOUBLE, INT16, INT32, INT64, SINGLE, STRING;

    /**
     * Converts a value to this type's Java form.
     *
     * @param value The value (null stays null)
     * @return The converted value
     * @throws InvalidTypeConversionException The value does not fit this type
     */
    Object convert(Object value) throws InvalidTypeConversionException {
        if (value == null) {
            return null;
        }
        try {
            switch (this) {
            case STRING:
                return value.toString();
            case BOOLEAN:
                if (value instanceof Boolean) {
                    return value;
                }
                String s = value.toString().trim();
                if (s.equalsIgnoreCase("true") || s.equals("1")) {
                    return Boolean.TRUE;
                }
                if (s.equalsIgnoreCase("false") || s.equals("0")) {
                    return Boolean.FALSE;
                }
                break;
            case BYTE:
                return range(decimal(value).intValueExact(), 0, 255);
            case INT16:
                return range(decimal(value).intValueExact(), Short.MIN_VALUE, Short.MAX_VALUE);
            case INT32:
                return decimal(value).intValueExact();
            case INT64:
                return decimal(value).longValueExact();
            case SINGLE:
            case DOUBLE:
                return decimal(value).doubleValue();
            case DECIMAL:
                return decimal(value);
            case DATETIME:
                if (value instanceof DateTime) {
                    return value;
                }
                if (value instanceof Date) {
                    return new DateTime(value);
                }
                return DateTime.parse(value.toString().trim());
            case BINARY:
                if (value instanceof byte[]) {
                    return value;
                }
                if (value instanceof String) {
                    return Base64.getDecoder().decode((String) value);
                }
                break;
            }
        }
        catch (RuntimeException e) {
            throw new InvalidTypeConversionException(
                "Cannot convert '" + value + "' to " + this, e);
        }
        throw new InvalidTypeConversionException(
            "Cannot convert '" + value + "' to " + this, null);
    }

    private static BigDecimal decimal(Object value) {
        if (!(value instanceof Number || value instanceof String)) {
            throw new NumberFormatException("not a number");
        }
        return new BigDecimal(value.toString().trim());
    }

    private static Integer range(int value, int min, int max) {
        if (value < min || value > max) {
            throw new ArithmeticException("out of range");
        }
        return value;
    }

    /**
     * Gives the OData literal of a converted value, as used in filters and entity keys.
     */
    static String literal(Object value) {
        if (value == null) {
            return "null";
        }
        if (value instanceof String) {
            return "'" + ((String) value).replace("'", "''") + "'";
        }
        if (value instanceof DateTime) {
            return "datetime'" + ISODateTimeFormat.dateHourMinuteSecondFraction().print(
                (DateTime) value) + "'";
        }
        if (value instanceof byte[]) {
            return "X'" + BaseEncoding.base16().encode((byte[]) value) + "'";
        }
        return value.toString();
    }

    /**
     * Tells whether two converted values are equal (null equals only null).
     */
    static boolean same(Object a, Object b) {
        if (a instanceof byte[] && b instanceof byte[]) {
            return Arrays.equals((byte[]) a, (byte[]) b);
        }
        Integer c = compare(a, b);
        return c != null ? c == 0 : a == b;
    }

    /**
     * Compares two converted values of one type.
     *
     * @return The comparison, or null when either is null or they are not comparable
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    static Integer compare(Object a, Object b) {
        if (a instanceof Comparable && b != null && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        return null;
    }
}
