package com.belberen.moca.common.search.query.restriction.builder;

import com.belberen.moca.common.search.query.restriction.RestrictionGroup;

/**
 * A factory for creating RestrictionGroup instances.
 * 
 * @param <V> type that will be used to return the restriction group
 */
public interface GroupFactory<V> {
    
    /**
     * Build and return an instance of a RestrictionGroup
     * @return RestrictionGroup
     */
    public RestrictionGroup<V> newGroup();
}
