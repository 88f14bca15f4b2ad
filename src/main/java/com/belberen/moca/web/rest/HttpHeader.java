package com.belberen.moca.web.rest;

/**
 * Enum definition of a http header
 * <p>
 * This class can be used when you want to specify a specific http header
 * and do not want to hard-code the string value or are unsure of the String
 * value
 */
public enum HttpHeader {
    /*** Location header * */
    LOCATION,
    /*** Host header * */
    HOST;
    /**
     * Returns the constant name, such as "LOCATION", exactly as declared, because toString is not
     * overridden here.
     */
    public String asString() { return toString(); };
}
