package com.belberen.moca.server.webservices.custom;

import com.belberen.moca.EditableResults;

import java.util.Collection;

/**
 * Interface used so we can understand what type of results we have for custom web services 
 */
public interface CWSResults extends EditableResults {
    
    /**
     * Gets the primary key column names of the underlying resource.
     * 
     * @return the primary key column names
     */
    Collection<String> getPks();
}
