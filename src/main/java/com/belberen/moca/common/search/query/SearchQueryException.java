package com.belberen.moca.common.search.query;

import com.belberen.moca.MocaException;

/**
 * Base class for all search query exceptions. This represents all of the 
 * exceptions given by the search query services.
 *
 */
public abstract class SearchQueryException extends MocaException {

    /**
     * Create a search query exception with a given server code.
     * @param serverCode The server code for the error
     */
    public SearchQueryException(int serverCode) {
        // The server code identifies the error kind to callers; subclasses each fix their own
        // code.
        super(serverCode);
    }

    /**
     * Create a search query exception with a given server code and message.
     * @param serverCode The server code for the error
     * @param message The error message for the error
     */
    public SearchQueryException(int serverCode, String message) {
        // The message may hold placeholders such as ^query^ that subclasses fill through
        // arguments.
        super(serverCode, message);
    }
    
    /**
     * Create a search query exception with a given server code, message and
     * cause
     * @param serverCode The server code for the error
     * @param message The error message for the error
     * @param cause The exception that is the cause of this exception
     */
    public SearchQueryException(int serverCode, String message, Throwable cause) {
        // The cause is kept so the underlying failure stays visible when the search error is
        // reported.
        super(serverCode, message, cause);
    }

}
