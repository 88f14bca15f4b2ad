package com.belberen.bpp;

import com.belberen.moca.MocaException;

/**
 * An exception indicating that the URL for a server is invalid
 */
public class ServerUrlInvalidException extends MocaException {
    /**
     * Serial version id
     */
    private static final long serialVersionUID = 3598795374626945891L;

    /**
     * Error code for exception
     */
    private static final int ERROR_CODE = 901;
    
    /**
     * Constructor
     * 
     * @param url The invalid URL
     * @param inner The inner exception
     */
    public ServerUrlInvalidException(String url, Exception inner) {
        // The url argument fills the ^url^ marker in the message.
        super(ERROR_CODE, "Invalid URL: ^url^", inner);
        
        addArg("url", url);
    }
}
