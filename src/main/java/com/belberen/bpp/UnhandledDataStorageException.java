package com.belberen.bpp;

import com.belberen.bpp.storage.RequestInfo;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;

/**
 * An unhandled exception from the data storage system
 */
public class UnhandledDataStorageException extends MocaException {
    /**
     * Serial version id
     */
    private static final long serialVersionUID = -6456609259357620278L;
    
    /**
     * Error code
     */
    private static final int ERROR_CODE = 905;

    /**
     * Constructor
     * 
     * @param info Information about the exception
     * @param results Results information
     * @param inner Inner exception
     */
    public UnhandledDataStorageException(RequestInfo info, MocaResults results, Exception inner) {
        // Same argument layout as DataStorageResultsException, so both render the same request
        // details.
        super(ERROR_CODE, "Unhandled exception: ^url^, ^entity_set^, ^filter^, ^order^, ^msg^", inner);
        
        setResults(results);
        
        // With null info only the message argument can be set.
        if (info != null) {
            addArg("url", info.getUrl());
            addArg("entity_set", info.getEntitySetName());
            addArg("filter", info.getQueryFilter());
            addArg("order", info.getOrderBy());
        }

        if (inner != null) {
            addArg("msg", inner.getMessage());
        }
    }
}
