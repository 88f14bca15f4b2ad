package com.belberen.moca.web.rest;

/**
 * Definition of a content type
 * <p>
 * This class can be used when you want to specify a specific content type
 * and do not want to hard-code the string value or are unsure of the String
 * value
 */
public interface ContentType {
    /**
     * Represents a JSON type.
     * <p>
     * Value = application/json
     */
    public final static String JSON = "application/json";
}
