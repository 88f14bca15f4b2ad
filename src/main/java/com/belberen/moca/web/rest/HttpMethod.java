package com.belberen.moca.web.rest;

/**
 * Enum definition of an HTTP Method.
 * <p>
 * This class can be used when you want to specify a specific http method
 * and do not want to hard-code the string value or are unsure of the String
 * value
 */
public enum HttpMethod {
    /*** GET Method * */
    GET, 
    /*** Post Method * */
    POST, 
    /*** HEAD Method * */
    HEAD, 
    /*** PUT Method * */
    PUT, 
    /*** OPTIONS Method * */
    OPTIONS, 
    /**** DELETE Method * */
    DELETE;
    /**
     * Returns the constant name, such as "GET", exactly as declared and in upper case, which
     * matches the HTTP method token.
     */
    public String asString() { return toString(); };
}
