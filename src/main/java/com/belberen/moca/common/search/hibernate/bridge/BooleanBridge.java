/*
 * Indexes Boolean values as a configurable pair of words. The writeTrueAs bridge parameter is the
 * word for true, and false is written as that word with "not_" in front. setParameterValues must
 * run before any conversion, because until then both words are null.
 */
package com.belberen.moca.common.search.hibernate.bridge;

import java.util.Map;

import org.hibernate.search.bridge.ParameterizedBridge;

/**
 * BooleanBridge allows for customization of how {@link Boolean} values are
 * stored in the index
 * 
 */
public class BooleanBridge extends org.hibernate.search.bridge.builtin.BooleanBridge
        implements ParameterizedBridge {
    private String trueString;
    private String falseString;
    
    /* (non-Javadoc)
     * @see org.hibernate.search.bridge.builtin.BooleanBridge#objectToString(java.lang.Object)
     */
    @Override
    public String objectToString(Object bool) {
        // A null Boolean stays null, and an empty or null stored string reads back as null, so a
        // missing value is never turned into false.
        if (bool == null) {
            return null;
        }
        Boolean boolVal = (Boolean)bool;
        return boolVal ? trueString : falseString;
    }
    
    /* (non-Javadoc)
     * @see org.hibernate.search.bridge.builtin.BooleanBridge#stringToObject(java.lang.String)
     */
    @Override
    public Boolean stringToObject(String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        
        // Any non-empty text other than the true word, ignoring case, reads as false. With
        // writeTrueAs=yes, true is written as "yes" and false as "not_yes", and "YES" reads back
        // as true while "not_yes" or "maybe" read back as false.
        return value.equalsIgnoreCase(trueString);
    }
    
    
    /* (non-Javadoc)
     * @see org.hibernate.search.bridge.ParameterizedBridge#setParameterValues(java.util.Map)
     */
    @Override
    public void setParameterValues(Map<String, String> params) {
        String trueAs = params.get("writeTrueAs");
        if (trueAs == null || trueAs.isEmpty()) {
            throw new IllegalArgumentException("The 'writeTrueAs' parameter is "
                    + "required for BooleanBridge.");
        }
        
        this.trueString = trueAs;
        // The false word comes from the true word, so a single parameter fixes both values.
        this.falseString = "not_"+trueAs;
    }

}
