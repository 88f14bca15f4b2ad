package com.belberen.moca.server.dispatch;

/**
 * Interface for the code that resolves the actual text value for an error code.
 */
public interface MessageResolver {
    /**
     * Gets the resolved message value given the error code
     * @param errorCode the string representing the MOCA error code
     * @return resolved message value
     */
    public String getMessage(String errorCode);
}
