/*
 * Renders a boolean column test as a comparison with 1 for true and 0 for false, accepting only
 * the = and != operators.
 */
package com.belberen.moca.common.search.query.restriction.builder.localsyntax;

import com.belberen.moca.common.search.query.restriction.BadRestrictionException;
import com.belberen.moca.common.search.query.restriction.RestrictionUtils;
import com.belberen.util.Pair;

public class LsBooleanRestriction extends AbstractLsRestriction
{

    @Override
    public String buildQuery() throws BadRestrictionException
    {
        Object val = value;
        // A String value is first parsed using the column config; if parsing returns null the
        // value stays a String and fails the Boolean check below.
        if (val instanceof String &&
                (EQ.equals(operator) || NE.equals(operator)))
        {
            Pair<Boolean, String> boolPair =
                    RestrictionUtils.parseBooleanString((String)val, columnConfig);
            if (boolPair != null)
            {
                val = boolPair.getFirst();
            }
        }
        if (val instanceof Boolean &&
                (EQ.equals(operator) || NE.equals(operator)))
        {
            // Example: column active, operator NE and value true give "(active != 1)". Any other
            // operator or value type falls through to the placeholder clause.
            return "(" + column + (EQ.equals(operator) ? " = " : " != ") +
                    (((Boolean)val).booleanValue() ? "1" : "0") + ")";
        }
        else
        {
            log.debug("Invalid value/operator [" + value + "/" + operator + "]" +
                    "for restriction type [" + getClass() + "].");
            return buildPlaceholderQueryForInvalid();
        }
    }
}
