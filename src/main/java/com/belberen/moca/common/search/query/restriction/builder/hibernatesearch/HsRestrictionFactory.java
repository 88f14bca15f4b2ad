package com.belberen.moca.common.search.query.restriction.builder.hibernatesearch;

import com.belberen.moca.common.search.query.restriction.builder.RestrictionFactory;

import org.apache.lucene.search.Query;

/**
 * Abstract factory class used to build pieces of a
 * Lucene query
 */
public abstract class HsRestrictionFactory extends RestrictionFactory<Query> {
    
}
