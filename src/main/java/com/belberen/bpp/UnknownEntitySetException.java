package com.belberen.bpp;

import com.belberen.bpp.storage.RequestInfo;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;

/**
 * An exception indicating that the entity set is not accessible
 */
public class UnknownEntitySetException extends MocaException {
    /**
     * Serial version id
     */
    private static final long serialVersionUID = -3234451496662380034L;
    
    /**
     * Error code
     */
    private static final int ERROR_CODE = 903;

    /**
     * Constructor
     * 
     * @param info Information about the request
     * @param results Results information
     * @param inner Reason for the entity set not being accessible
     */
    public UnknownEntitySetException(RequestInfo info, MocaResults results, Exception inner) {
        // Only entity_set is reported; the URL and filter are not.
        super(ERROR_CODE, "Unknown entity set: ^entity_set^", inner);
        
        setResults(results);
        
        // With null info the ^entity_set^ marker stays unfilled.
        if (info != null) {            
            addArg("entity_set", info.getEntitySetName());
        }
    }
}
