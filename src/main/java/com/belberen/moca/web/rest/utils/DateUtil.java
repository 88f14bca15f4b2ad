package com.belberen.moca.web.rest.utils;

import java.util.Date;
import java.util.Map;

/**
 * Utility class which translates java.util.Date objects for serialization to and 
 * from XML/Json.
 * 
 */
public interface DateUtil {
    
    /**
     * All Moca web services use this date format in all communication so that Dates
     * can be properly de-serialized into java.util.Date objects regardless of the
     * wire format (JSON/XML)
     */
    public static final String WEB_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    /**
     * Returns a java.util.Date constructed by passing the parameter string to a SimpleDateFormat
     * created via the WEB_DATE_FORMAT constant.  Returns null if string is null 
     * or is not formatted with WEB_DATE_FORMAT.
     * 
     * @see {@link #WEB_DATE_FORMAT}
     * 
     * @param stringDate string which should be in a date format
     * @return parsed string as a date
     */
    public Date parseDate(String stringDate) throws DateParseException;
    
    /**
     * Attempts to parse the passed in object into a Date.  The object will either be 
     * of a Date or Long type to qualify for parsing as Date.
     * 
     * @param obj the object to parse into a Date
     * @return the parsed Date, null if object is not a date format.
     */
    public Date parseDate(Object obj) throws DateParseException;
    
    /**
     * Checks whether the passed in object is a Date related type, and translates it
     * into a java.util.Date if true.  If the object is not a Date type, it is returned
     * untouched.
     * 
     * @param obj the object which might be a Date related type
     * @return a java.util.Date if this is Date related type, or the same object unmodified.
     */
    public Object translateDate(Object obj);
    
    /**
     * Updates provided properties so that any properties which hold date values are replaced
     * with java.util.Date objects.
     * 
     * @param properties the properties which may hold date values
     * @return a map with the parsed date properties, and the same object that was passed in.
     */
    public Map<String, Object> parseDates(Map<String, Object> properties);
    
    /**
     * Formats a Date object to be consumable across the entire web services infrastructure.  The date
     * is formatted according to the WEB_DATE_FORMAT constant.
     * 
     * @see {@link #WEB_DATE_FORMAT}
     * 
     * @param date the Date object to format
     * @return a String representation of the passed in Date
     */
    public String format(Date date);
    
    /**
     * Returns true if this string is a properly formatted web date format.  This means it was
     * formatted with the WEB_DATE_FORMAT constant.
     * 
     * @param stringDate string to check for proper format.
     * @return true if a date format
     */
    public boolean isDateFormatted(String stringDate);
    
}
