package com.belberen.moca.common.search.query.restriction.builder.hql;

import com.belberen.moca.common.search.query.restriction.BadRestrictionException;
import com.belberen.moca.common.search.query.restriction.Restriction;
import com.belberen.moca.common.search.query.restriction.RestrictionUtils;

/**
 * Abstract class for HQL-based {@link Restriction}s. HQL restrictions need to
 * specify strings that will be returned for null queries and invalid
 * restrictions, as HQL doesn't allow conditionals the way that pure SQL does.
 */
public abstract class AbstractHqlRestriction extends Restriction<String> {

    /**
     * Get the wildcard character(s) for the implementation
     * @return HQL recognizes % as the wildcard character
     */
    @Override
    public String getWildcard() {
        return "%";
    }

    /**
     * Build a query for a null value restriction
     * @throws BadRestrictionException if the query is invalid
     */
    @Override
    public String buildNullQuery() throws BadRestrictionException {
        // Only equality and inequality have a meaning against null; any other operator is rejected
        // rather than turned into a placeholder.
        if (!"EQ".equals(operator) && !"NE".equals(operator)) {
            log.trace("[{} {} null] is not a valid restriction.",
                    column,
                    RestrictionUtils.OPERATOR_MAP.get(operator));
            throw new BadRestrictionException(column, operator, value);
        }

        StringBuilder qs = new StringBuilder();

        qs.append('(').append(column).append(" is");
        if ("NE".equals(operator)) {
            qs.append(" not");
        }
        // Yields "(col is null)" for EQ and "(col is not null)" for NE.
        return qs.append(" null)").toString();
    }

    /**
     * Build a query to be used when the restriction is malformed/invalid
     * (maintains the conjunction)
     */
    @Override
    public String buildPlaceholderQueryForInvalid() throws BadRestrictionException {
        String msg;
        String query;
        // An invalid NE term becomes always true and any other becomes always false, so the
        // surrounding conjunction still parses and a bad value never widens an EQ match.
        if ("NE".equals(operator)) {
            msg = "Operator is [NE] so using 1 = 1 in the filter clause.";
            query = "(1 = 1)";
        } else {
            msg = "Using 1 = 2 in the filter clause.";
            query = "(1 = 2)";
        }

        log.trace(msg);
        return query;
    }
}
