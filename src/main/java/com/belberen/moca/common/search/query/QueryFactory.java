package com.belberen.moca.common.search.query;

/**
 * Interface for a factory that creates queries
 * 
 */
public interface QueryFactory {
    /**
     * Returns a new default query of this factories query type
     * @return the new query
     */
    public Query<?,?,?> newQuery();
}
