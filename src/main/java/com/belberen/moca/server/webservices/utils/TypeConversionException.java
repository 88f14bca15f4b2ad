/*
 * Reports a failed conversion with error code 915 and a message whose ^source_type^, ^value^ and
 * ^target_type^ placeholders match the argument names added in the constructor.
 */
package com.belberen.moca.server.webservices.utils;

import com.belberen.moca.MocaRuntimeException;

public class TypeConversionException extends MocaRuntimeException {
    
    private static final long serialVersionUID = 1L;
    public static final int CODE = 915;
    private static final String MESSAGE = "Unsupported type conversion from ^source_type^ [^value^] to ^target_type^.";

    public TypeConversionException(Object value, Class<?> targetType) {
        this(value, targetType, null);
    }
    
    public TypeConversionException(Object value, Class<?> targetType, 
            Throwable cause) {
        super(CODE, MESSAGE, cause);
        
        // value must not be null, since its class is read here; the converters return null before
        // reaching this.
        addArg("source_type", value.getClass().getSimpleName());
        addArg("value", abbreviateValue(value));
        addArg("target_type", targetType.getSimpleName());
    }

    private static String abbreviateValue(Object value) {
        
        String valueString = value.toString();
        // A value over 24 characters keeps its first 21 and gains "...", so a 30-character value
        // shows as 24.
        if (valueString.length() > 24) {
            valueString = valueString.substring(0,21) + "...";
        }
        return valueString;
    }
}
