package com.belberen.moca.server.webservices.utils;

/**
 * Each implementation decides which source values may reach which target types.
 */
public interface TypeConverter {

    /**
     * Attempt to parse a value as another type of object using the rules of 
     * this TypeConverter 
     * 
     * @param value the value to be converted
     * @param type the desired target type to convert to
     * @return the value converted into the desired type
     * @throws TypeConversionException if the value cannot be converted
     */
    /*
     * NB: Making the return type generic here prevents an awkward cast on the 
     * return type.  The supplied class 'type' will always limit the returned  
     * type to at most <T>.  However, caution must be exercised when subtypes of  
     * {@link Number} are used as the target.  
     * 
     * Number cannot behave as it might do at first glance.  There is not, and 
     * cannot be one single type to which all numbers are converted.  Thus, when 
     * providing an implementation of this interface, it is safest to return the 
     * narrowest acceptable {@link Number} subtype.  
     * 
     * e.g. 
     *    This method will not handle {@link Byte, @link BigInteger}, or 
     *       {@link BigDecimal} on its own.
     *    
     *    In addition, all objects of type {@link Integer}, after unboxing, can 
     *        safely be cast to a long datatype. However, the opposite may not 
     *        be true.  Long values cannot safely be cast to an int and conform 
     *        to the expected behavior of long arithmetic. 
     *        
     *    And so on...... 
     */
    public <T> T parseAsType(Object value, Class<T> type) 
        throws TypeConversionException;
}
