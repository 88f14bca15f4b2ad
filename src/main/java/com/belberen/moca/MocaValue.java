package com.belberen.moca;

import com.belberen.moca.util.MocaUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A typed value (of a variable, argument or result column), with conversions to the usual Java
 * types. Dates given as strings use the MOCA form yyyyMMddHHmmss.
 */
public class MocaValue implements Serializable {

    public MocaValue(MocaType type, Object value) {
        _type = type;
        _value = value;
    }

    public MocaType getType() {
        return _type;
    }

    public Object getValue() {
        return _value;
    }

    /**
     * Dates become yyyyMMddHHmmss, booleans 1 or 0.
     */
    public String asString() {
        if (_value == null) return null;
        if (_value instanceof Date) return MocaUtils.formatDate((Date) _value);
        if (_value instanceof Boolean) return ((Boolean) _value) ? "1" : "0";
        return _value.toString();
    }

    /**
     * Null and empty strings are 0; decimal text and doubles are truncated.
     */
    public int asInt() {
        if (_value instanceof Number) return ((Number) _value).intValue();
        if (_value instanceof Boolean) return ((Boolean) _value) ? 1 : 0;
        String s = asString();
        if (s == null || s.trim().isEmpty()) return 0;
        try {
            return Integer.parseInt(s.trim());
        }
        catch (NumberFormatException e) {
            return (int) Double.parseDouble(s.trim());
        }
    }

    public double asDouble() {
        if (_value instanceof Number) return ((Number) _value).doubleValue();
        if (_value instanceof Boolean) return ((Boolean) _value) ? 1 : 0;
        String s = asString();
        return (s == null || s.trim().isEmpty()) ? 0.0 : Double.parseDouble(s.trim());
    }

    /**
     * Null, zero, empty text, "0" and "false" are false; everything else is true.
     */
    public boolean asBoolean() {
        if (_value == null) return false;
        if (_value instanceof Boolean) return (Boolean) _value;
        if (_value instanceof Number) return ((Number) _value).doubleValue() != 0;
        String s = _value.toString().trim();
        return !(s.isEmpty() || s.equals("0") || s.equalsIgnoreCase("false"));
    }

    /**
     * @throws IllegalArgumentException if a string value is not of the form yyyyMMddHHmmss.
     */
    public Date asDate() {
        if (_value == null) return null;
        if (_value instanceof Date) return new Date(((Date) _value).getTime());
        String s = _value.toString().trim();
        if (s.isEmpty()) return null;
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
        format.setLenient(false);
        try {
            return format.parse(s);
        }
        catch (ParseException e) {
            throw new IllegalArgumentException("Invalid date value: " + s, e);
        }
    }

    private static final String DATE_FORMAT = "yyyyMMddHHmmss";

    private final MocaType _type;
    private final Object _value;
}
