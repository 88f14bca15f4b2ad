/*
 * Converts a query parameter value, which must be a string, into the requested Java type.
 * parseAsType picks a private parser by target type and throws TypeConversionException for any
 * other input or target, with the parsers keeping the underlying exception as the cause.
 */
package com.belberen.moca.server.webservices.utils;

import java.util.Date;

public class RequestQueryParameterTypeConverter implements TypeConverter {
    
    /**
     * Accepted boolean spellings: the word forms are compared ignoring case, the digits exactly.
     */
    private static final String STRING_TRUE = "true";
    private static final String STRING_FALSE = "false";
    private static final String STRING_1 = "1";
    private static final String STRING_0 = "0"; 

    @SuppressWarnings("unchecked")
    @Override
    public <T> T parseAsType(Object value, Class<T> type) 
            throws TypeConversionException {
        
        if (value == null) {
            return null;
        }
        // Non-string values fail for every target, Object included, because every branch sits
        // inside this check.
        if (value instanceof String) {
            String stringValue = (String) value;
            if (String.class.isAssignableFrom(type)) {
                return (T) stringValue;
            }
            if (Date.class.isAssignableFrom(type)) {
                return (T) parseDate(stringValue);
            }
            if (Boolean.class.isAssignableFrom(type) || boolean.class.equals(type)) {
                return (T) parseBoolean(stringValue);
            }
            if (Integer.class.isAssignableFrom(type) || int.class.equals(type)) {
                return (T) parseInt(stringValue);
            }
            if (Double.class.isAssignableFrom(type) || double.class.equals(type)) {
                return (T) parseDouble(stringValue);
            }
            // An Object target receives the raw string.
            if (Object.class.equals(type)) {
                return (T) stringValue;
            }
        }
        throw new TypeConversionException(value, type);
    }
    
    private Boolean parseBoolean(String value) throws TypeConversionException {
        
        // Stricter than Boolean.parseBoolean: "TRUE" and "1" give true, "False" and "0" give
        // false, and anything else, such as "yes" or "", throws.
        if (STRING_TRUE.equalsIgnoreCase(value) || STRING_1.equals(value)) {
            return true;
        }
        if (STRING_FALSE.equalsIgnoreCase(value) || STRING_0.equals(value)) {
            return false;
        }
        throw new TypeConversionException(value, Boolean.class);
    }

    private Date parseDate(String value) throws TypeConversionException {
        
        try {
            Date date = WebDateUtils.parseDate(value);
            if (date != null) {
                return date;
            }
        }
        catch (IllegalArgumentException e) {
            throw new TypeConversionException(value, Date.class, e);
        }
        // Reached when the date parser returns null without throwing.
        throw new TypeConversionException(value, Date.class);
    }

    private Double parseDouble(String value) throws TypeConversionException {
        
        try {
            return Double.parseDouble(value);
        }
        catch (NumberFormatException e) {
            throw new TypeConversionException(value, Double.class, e);
        }
    }
    
    private Integer parseInt(String value) throws TypeConversionException {
        
        try {
            // Integer.parseInt rejects decimals and values beyond int range, so "3.5" or
            // "3000000000" throws with the cause attached.
            return Integer.parseInt(value);
        }
        catch (NumberFormatException e) {
            throw new TypeConversionException(value, Integer.class, e);
        }
    }
}
