/*
 * Supplies the parts shared by restrictions that render themselves as filter text: the "%"
 * wildcard, the is-null test, and the fallback clause used when a value or operator cannot be
 * rendered. Each subclass here builds its own text in buildQuery and falls back to
 * buildPlaceholderQueryForInvalid on bad input, so one unusable restriction becomes a constant
 * true or false clause instead of breaking the whole filter.
 */
package com.belberen.moca.common.search.query.restriction.builder.localsyntax;

import com.belberen.moca.common.search.query.restriction.BadRestrictionException;
import com.belberen.moca.common.search.query.restriction.Restriction;
import com.belberen.moca.common.search.query.restriction.RestrictionUtils;

public abstract class AbstractLsRestriction extends Restriction<String>
{
    // Short names of Restriction's operator codes, used by the local-syntax builders.
    protected static final String EQ = EQUAL, NE = NOT_EQUAL, LT = LESS_THAN, GT = GREATER_THAN,
            LE = LESS_THAN_EQ, GE = GREATER_THAN_EQ;

    @Override
    public String getWildcard()
    {
        return "%";
    }

    @Override
    public String buildNullQuery() throws BadRestrictionException
    {
        // Only = and != can be tested against null; any other operator is logged with its display
        // form and rejected with BadRestrictionException.
        if (!EQ.equals(operator) && !NE.equals(operator))
        {
            log.trace("[{} {} null] is not a valid restriction.", column,
                    RestrictionUtils.OPERATOR_MAP.get(operator));
            throw new BadRestrictionException(column, operator, value);
        }
        StringBuilder qs = new StringBuilder();
        qs.append('(')
          .append(column)
          .append(" is");
        // EQ gives "(col is null)"; NE gives "(col is not null)".
        if (!EQ.equals(operator))
        {
            qs.append(" not");
        }
        
        return qs.append(" null)").toString();
    }

    @Override
    public String buildPlaceholderQueryForInvalid() throws BadRestrictionException
    {
        String msg;
        String query;
        // A not-equal test on an unusable value excludes nothing, so it becomes always-true; every
        // other operator becomes always-false and matches no rows.
        if (NE.equals(operator))
        {
            msg = "Operator is [NE] so using 1 = 1 in the filter clause.";
            query = "(1 = 1)";
        }
        else
        {
            msg = "Using 1 = 2 in the filter clause.";
            query = "(1 = 2)";
        }
        log.trace(msg);
        return query;
    }

}
