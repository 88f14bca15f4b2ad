/*
 * Builds one Lucene BooleanQuery whose clauses are the queries of every nested group, then of
 * every restriction.
 */
package com.belberen.moca.common.search.query.restriction.builder.hibernatesearch;

import com.belberen.moca.common.search.query.restriction.BadRestrictionException;
import com.belberen.moca.common.search.query.restriction.Restriction;
import com.belberen.moca.common.search.query.restriction.RestrictionGroup;

import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Query;

public class HsRestrictionGroup extends RestrictionGroup<Query> {
    
    @Override
    public Query buildQuery() throws BadRestrictionException {
        // OR groups use SHOULD, so a document needs any one child to match; otherwise MUST
        // requires all children.
        Occur required = (isOr())? Occur.SHOULD : Occur.MUST;
        
        BooleanQuery bq = new BooleanQuery();
        
        for (RestrictionGroup<Query> subGroup : getGroups()) {
            bq.add(subGroup.getQuery(), required);
        }
        
        for (Restriction<Query> restriction : getRestrictions()) {
            bq.add(restriction.getQuery(), required);
        }
        
        // A group with no children returns a clause-less BooleanQuery, which matches no documents.
        return bq;
    }  
}
