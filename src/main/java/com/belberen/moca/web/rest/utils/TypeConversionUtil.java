package com.belberen.moca.web.rest.utils;

import java.util.Date;

/**
 * Service which can be used to translate a generic object to a known type.
 * 
 */
public interface TypeConversionUtil {
    
    /**
     * Parses the given value into an Object of the parameter targetType.  Throws
     * an exception of the type cannot be parsed.
     * 
     * @param value The value to parse
     * @param targetType The type to parse as
     * @return The parsed into targetType as an Object
     */
    public Object parseAsType(Object value, Class<?> targetType) throws UnsupportedTypeConversionException;
    
    /**
     * Parses the value into a primitive boolean.  If this cannot be parsed, an
     * exception is thrown.
     * 
     * @param value The value to parse
     * @return The primitive boolean parsed from value
     */
    public boolean parseBoolean(Object value) throws UnsupportedTypeConversionException;
    
    /**
     * Parses the value into a Date.  If the value cannot be parsed, an exception
     * is thrown.
     * 
     * @param value The value to parse
     * @return The Date parsed from the value
     */
    public Date parseDate(Object value) throws UnsupportedTypeConversionException;
    
    /**
     * Parses the value into a primitive double.  If the value cannot be parsed,
     * an exception is thrown.
     *  
     * @param value The value to parse
     * @return The primitive double parsed from the value
     */
    public double parseDouble(Object value) throws UnsupportedTypeConversionException;
    
    /**
     * Parses the value into a primitive int.  If the value cannot be parsed, an
     * exception is thrown.
     * 
     * @param value The value to parse
     * @return The primitive int parsed from the value
     */
    public int parseInt(Object value) throws UnsupportedTypeConversionException;
    
    /**
     * Parses the value into a String.  This will always be possible with
     * toString().
     * 
     * @param value The value to parse
     * @return The parsed string
     */
    public String parseString(Object value) throws UnsupportedTypeConversionException;
    
}
