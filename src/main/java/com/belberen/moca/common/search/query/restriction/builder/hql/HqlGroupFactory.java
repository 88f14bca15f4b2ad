package com.belberen.moca.common.search.query.restriction.builder.hql;

import com.belberen.moca.common.search.query.restriction.RestrictionGroup;
import com.belberen.moca.common.search.query.restriction.builder.GroupFactory;

/**
 * Concrete implementation of a restriction group Factory that generates
 * HQL-oriented restriction groups.
 */
public class HqlGroupFactory implements GroupFactory<String> {

    @Override
    public RestrictionGroup<String> newGroup() {
        // Every group is an HqlRestrictionGroup, which HqlRestrictionGroup.buildQuery relies on
        // when it casts its subgroups.
        return new HqlRestrictionGroup();
    }
}
