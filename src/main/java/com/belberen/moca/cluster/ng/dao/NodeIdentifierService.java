package com.belberen.moca.cluster.ng.dao;

/**
 * An indirection for caching an id for a local node.
 * 
 */
public interface NodeIdentifierService {
    
    /**
     * Get the id of the local node.
     */
    public abstract Integer getId();

    /**
     * Save the given id to the local repository.
     */
    public abstract boolean saveId(Integer id);
}
