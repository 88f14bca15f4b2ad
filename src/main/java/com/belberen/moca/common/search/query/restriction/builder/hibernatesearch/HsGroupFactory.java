/*
 * Supplies a new HsRestrictionGroup on each newGroup call, so groups built through this factory
 * produce Lucene queries.
 */
package com.belberen.moca.common.search.query.restriction.builder.hibernatesearch;

import com.belberen.moca.common.search.query.restriction.RestrictionGroup;
import com.belberen.moca.common.search.query.restriction.builder.GroupFactory;

import org.apache.lucene.search.Query;

public class HsGroupFactory implements GroupFactory<Query> {

    @Override
    public RestrictionGroup<Query> newGroup() {
        return new HsRestrictionGroup();
    }

}
