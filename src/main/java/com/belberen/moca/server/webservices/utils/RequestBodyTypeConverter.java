/*
 * Converts a value taken from a request body into the requested Java type, accepting values
 * already of a suitable type as well as strings to parse. parseAsType checks the target type in a
 * fixed order and hands off to one private parser per target. Each parser throws
 * TypeConversionException for input it cannot handle and keeps the underlying exception as the
 * cause where there is one.
 */
package com.belberen.moca.server.webservices.utils;

import java.util.Date;

public class RequestBodyTypeConverter implements TypeConverter {
    
    @SuppressWarnings("unchecked")
    @Override
    public <T> T parseAsType(Object value, Class<T> type) 
            throws TypeConversionException {
        
        if (value == null) {
            return null;
        }
        // Object targets get the value back unchanged before any other check, so no conversion
        // happens for them.
        if (Object.class.equals(type)) {
            return (T) value;
        }
        if (String.class.isAssignableFrom(type)) {
            return (T) parseString(value);
        }
        if (Date.class.isAssignableFrom(type)) {
            return (T) parseDate(value);
        }
        // Primitive targets share the wrapper branches, and the result is returned boxed.
        if (Boolean.class.isAssignableFrom(type) || boolean.class.equals(type)) {
            return (T) parseBoolean(value);
        }
        if (Integer.class.isAssignableFrom(type) || int.class.equals(type)) {
            return (T) parseInt(value);
        }
        if (Double.class.isAssignableFrom(type) || double.class.equals(type)) {
            return (T) parseDouble(value);
        }
        
        // Any other target, such as Long or Number, is rejected.
        throw new TypeConversionException(value, type);
    }
    
    private Boolean parseBoolean(Object value) throws TypeConversionException {
        
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        else if (value instanceof String) {
            // Only "true" in any case gives true; any other string, including "1" or "yes", gives
            // false rather than an error.
            return Boolean.parseBoolean((String) value);
        }
        else {
            throw new TypeConversionException(value, Boolean.class);
        }
    }

    private Date parseDate(Object value) throws TypeConversionException {
        
        if (value instanceof String) {
            try {
                Date date = WebDateUtils.parseDate((String) value);
                if (date != null) {
                    return date;
                }
            }
            catch (IllegalArgumentException e) {
                throw new TypeConversionException(value, Date.class, e);
            }
        }
        // Reached for non-string values and when the date parser returns null without throwing.
        throw new TypeConversionException(value, Date.class);
    }

    private Double parseDouble(Object value) throws TypeConversionException {
        
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        else if (value instanceof String) {
            try {
                return Double.parseDouble((String) value);
            }
            catch (NumberFormatException e) {
                throw new TypeConversionException(value, Double.class, e);
            }
        }
        else {
            throw new TypeConversionException(value, Double.class);
        }
    }
    
    private Integer parseInt(Object value) throws TypeConversionException {
        
        if (value instanceof Number) {
            // intValue narrows other numbers: 3.9 becomes 3, and a Long outside int range wraps
            // around.
            return ((Number) value).intValue();
        }
        else if (value instanceof String) {
            try {
                // A decimal string such as "3.0" fails here and is wrapped, while a Double 3.0
                // would pass through intValue as 3.
                return Integer.parseInt((String) value);
            }
            catch (NumberFormatException e) {
                throw new TypeConversionException(value, Integer.class, e);
            }
        }
        else {
            throw new TypeConversionException(value, Integer.class);
        }
    }

    private String parseString(Object value) throws TypeConversionException {
        
        if (value instanceof String) {
            return (String) value;
        }
        else if (value instanceof Integer) {
            return value.toString();
        }
        else if (value instanceof Double) {
            return value.toString();
        }
        else if (value instanceof Boolean) {
            return value.toString();
        }
        else {
            // Only String, Integer, Double and Boolean become strings; a Long or Date value is
            // rejected.
            throw new TypeConversionException(value, String.class);
        }
    }
}
