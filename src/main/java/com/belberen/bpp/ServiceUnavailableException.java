package com.belberen.bpp;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;

/**
 * An exception indicating that the service is unavailable
 */
public class ServiceUnavailableException extends MocaException {
    /**
     * Serial version id
     */
    private static final long serialVersionUID = 8766559912282397310L;
    
    /**
     * Error code
     */
    private static final int ERROR_CODE = 902;

    /**
     * Constructor
     * 
     * @param url URL that the service was trying to be reached at
     * @param inner Reason for the service being unavailable
     */
    public ServiceUnavailableException(String url, Exception inner) {
        // Results are null on this path, so no result set is attached.
        this(url, null, inner);
    }
    
    /**
     * Constructor
     * 
     * @param url URL that the service was trying to be reached at
     * @param results Results information
     */
    public ServiceUnavailableException(String url, MocaResults results) {
        // No inner cause on this path.
        this(url, results, null);
    }
    
    /**
     * Constructor
     * 
     * @param url URL that the service was trying to be reached at
     * @param results Results information
     * @param inner Reason for the service being unavailable
     */
    public ServiceUnavailableException(String url, MocaResults results, Exception inner) {
        super(ERROR_CODE, "Service unavailable: ^url^", inner);
        
        setResults(results);
        
        // A null url is still added as an argument.
        addArg("url", url);
    }
}
