/*
 * Runtime web service error with status 500, raised when a value cannot be converted to a
 * requested type. It names the value's class, a shortened form of the value and the target class.
 */
package com.belberen.moca.web.rest.utils;

import com.belberen.moca.web.rest.exceptions.WebServiceRuntimeException;

public class UnsupportedTypeConversionException extends
    WebServiceRuntimeException {
    
    private static final long serialVersionUID = 1L;

    public UnsupportedTypeConversionException(Object value, Class<?> targetType) {
        this(value, targetType, null);
    }
    
    public UnsupportedTypeConversionException(Object value, Class<?> targetType,
            Throwable cause) {
        // Both value and targetType are dereferenced here, so neither may be null.
        super("Unsupported type conversion from "
                + value.getClass().getSimpleName() + " ["
                + abbreviateValue(value) + "] to "
                + targetType.getSimpleName() + ".",
                500, cause);
    }
    
    private static String abbreviateValue(Object value) {
        String valueString = value.toString();
        // Strings longer than 24 characters are cut to 21 characters plus "...". For example, a
        // 30-character value becomes 24 characters, while a value of exactly 24 characters is kept
        // whole.
        if (valueString.length() > 24) {
            valueString = valueString.substring(0, 21) + "...";
        }
        return valueString;
    }

}
