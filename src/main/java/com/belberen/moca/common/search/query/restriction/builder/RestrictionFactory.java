/*
 * Chooses which Restriction subtype to create for one column's configuration map, using its type
 * and codeType entries. getColumnType turns the type entry into a Class, defaulting to String, and
 * newRestriction dispatches on that class: dates and booleans get their own subtypes, a
 * Restriction subclass named as the type is built reflectively, and everything else becomes a base
 * or code restriction. Subclasses supply the four abstract factory methods for a particular query
 * backend.
 */
package com.belberen.moca.common.search.query.restriction.builder;

import com.belberen.moca.common.search.query.restriction.Restriction;
import com.belberen.moca.common.util.DateUtils;

import java.util.Date;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class RestrictionFactory<V> {
    
    /**
     * Return the appropriate subtype of Restriction based on the column
     * configuration.
     * @return Restriction
     */
    public abstract Restriction<V> newBaseRestriction(Map<String, Object> config);
    public abstract Restriction<V> newCodeRestriction(Map<String, Object> config);
    public abstract Restriction<V> newDateRangeRestriction(Map<String, Object> config);
    public abstract Restriction<V> newBooleanRestriction(Map<String, Object> config);    
    
    
    public static final String TYPE = "type";
    public static final String CODE_TYPE = "codeType";
    
    /**
     * The checks run in a fixed order, so a Date or Boolean type wins over any codeType entry.
     * Example: type "java.util.Date" resolves to Date.class and returns
     * newDateRangeRestriction(config) without reading codeType.
     */
    public Restriction<V> newRestriction(Map<String, Object> config) {
        Class<?> columnType = getColumnType(config);
        if (columnType == Date.class) {
            return newDateRangeRestriction(config);
        }
        else if (columnType == Boolean.class) {
            return newBooleanRestriction(config);
        }
        else if (Restriction.class.isAssignableFrom(columnType)) {
            
            // A custom Restriction class is created through its no-argument constructor; the
            // config map is not handed to it, and any reflection failure is rethrown as
            // IllegalArgumentException.
            try {
                @SuppressWarnings("unchecked")
                Restriction<V> restriction = (Restriction<V>)columnType.getDeclaredConstructor().newInstance();
                return restriction;
            }
            catch (Exception e) {
                log.trace("Error trying to instantiate custom instance of Restriction: [" + columnType + "]");
                throw new IllegalArgumentException(e);
            }
        }
        
        // A missing or blank codeType means a plain restriction; otherwise the column holds codes,
        // which only String or Object columns may do.
        final String codeType = (String)config.get(CODE_TYPE);
        if (codeType == null || codeType.trim().isEmpty()) {
            return newBaseRestriction(config);
        }
        else {
            if (columnType == String.class || columnType == Object.class) {
                return newCodeRestriction(config);
            } else {
                String msg = "Error: Code Restriction is not supported for type: ["+ columnType + "]. "+
                "Valid types are java.lang.String and java.lang.Object.";
                log.trace(msg);
                throw new IllegalArgumentException(msg);
            }
        }
    }
    
    /**
     * A Class is used as is, a String is loaded by name, and an unknown name or any other value,
     * including none, falls back to String.class. Example: an unloadable class name yields
     * String.class.
     */
    protected Class<?> getColumnType(Map<String, Object> columnConfig) {
        Object type = columnConfig.get(TYPE);
        if (type instanceof Class<?>) {
            return (Class<?>)type;
        }
        else if (type instanceof String) {
            try {
                type = Class.forName((String)type);
            }
            catch (ClassNotFoundException e) {
                type = String.class;
            }
        } else {
            type = String.class;
        }
        // Writes the resolved Class back into the config, so the map must be mutable and a later
        // call takes the Class branch directly.
        columnConfig.put(TYPE, type);
        return (Class<?>)type;
    }

    /**
     * Set the DateUtils configuration object to use with this factory
     * @param utils
     */
    public void setDateUtils(DateUtils utils) {
        dateUtils = utils;
    }
    
    /**
     * Return the DateUtils configuration object for this factory
     * @return DateUtils.
     */
    public DateUtils getDateUtils() {
        return dateUtils;
    }
    
    /** The date utils for this factory. */
    private DateUtils dateUtils = new DateUtils();
    
    private final static Logger log = LogManager.getLogger();

}
