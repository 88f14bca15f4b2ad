package com.belberen.moca.common.search.query.restriction.builder.hql;

import com.belberen.moca.common.search.query.restriction.builder.RestrictionFactory;

/**
 * Provides a simple, base {@link RestrictionFactory} for HQL restrictions.
 */
public abstract class HqlRestrictionFactory
        extends RestrictionFactory<String> {

    // Behavior handled by RestrictionFactory
}
