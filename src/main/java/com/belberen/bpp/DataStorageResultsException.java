package com.belberen.bpp;

import com.belberen.bpp.storage.RequestInfo;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;

/**
 * An exception indicating that something went wrong trying to parse the query
 * results from the data storage provider.
 */
public class DataStorageResultsException extends MocaException {
    /**
     * Serial version id
     */
    private static final long serialVersionUID = -5982053052201233681L;
    
    /**
     * Error code
     */
    private static final int ERROR_CODE = 904;

    /**
     * Constructor
     * 
     * @param info Information about the exception
     * @param results Results information
     * @param inner Inner exception
     */
    public DataStorageResultsException(RequestInfo info, MocaResults results, Exception inner) {
        // The ^name^ markers are filled from the args added below; any not added stay unfilled.
        super(ERROR_CODE, "Exception from results: ^url^, ^entity_set^, ^filter^, ^order^, ^msg^", inner);
        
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
