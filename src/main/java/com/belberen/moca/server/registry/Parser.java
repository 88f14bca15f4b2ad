package com.belberen.moca.server.registry;

/**
 * Contains a basic parsing mechanism for a registry setting.  This handles the
 * conversion from String to the desired data type.
 *
 * @param <T> the type of data to return
 */
abstract class Parser<T> {

    /**
     * Parses a string value into the data type.  This method should throw 
     * runtime exceptions when an invalid value is encountered.
     * 
     * @param value the string data to parse
     * @return the parsed data
     */
    abstract T parseValue(String value);
    
    /**
     * @return creates a parser that expects data of type long
     */
    public static Parser<Long> longField() {
        return new Parser<Long>() {
            @Override
            Long parseValue(String value) {
                // This may throw number format exception, just let that be propagated
                return Long.parseLong(value);
            }
        };
    }
    
    /**
     * @return a parser that returns the same data
     */
    public static Parser<String> stringField() {
        return new Parser<String>() {
            @Override
            String parseValue(String value) {
                // The string is returned as is, with no trimming.
                return value;
            }
        };
    }
    
    /**
     * @return a parser that parses a string into the true/false fields; "true",
     *  "1" and "yes" (case-insensitive) are true, anything else is false.
     */
    public static Parser<Boolean> booleanField() {
        return new Parser<Boolean>() {
            @Override
            Boolean parseValue(String value) {
                // toLowerCase uses the default locale, so locale-specific case rules apply.
                String valueAsLower = value.toLowerCase();
                // Any value not listed here, including typos, reads as false without an error.
                if (valueAsLower.equals("true") || valueAsLower.equals("1") || 
                        valueAsLower.equals("yes")) {
                    return Boolean.TRUE;
                }
                else {
                    return Boolean.FALSE;
                }
            }
        };
    }
}
