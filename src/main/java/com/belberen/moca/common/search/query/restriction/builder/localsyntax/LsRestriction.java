/*
 * Renders a general single-column restriction as filter text. buildQuery rejects values that
 * RestrictionUtils finds unfit, then either splits the value into a start/end range for
 * buildRangeClause or builds one comparison. Every comparison goes through buildClause, which
 * checks the value against the column's configured type, quotes strings, and turns = and != into
 * like and not like when wildcards are allowed. A BadRestrictionException from either path becomes
 * the placeholder clause.
 */
package com.belberen.moca.common.search.query.restriction.builder.localsyntax;

import com.belberen.moca.common.search.query.restriction.BadRestrictionException;
import com.belberen.moca.common.search.query.restriction.RestrictionUtils;
import com.belberen.util.Pair;

public class LsRestriction extends AbstractLsRestriction
{

    @Override
    public String buildQuery() throws BadRestrictionException
    {
        if (!RestrictionUtils.isValidForBaseRestriction(value))
        {
            return buildPlaceholderQueryForInvalid();
        }

        // The first flag applies to a single value and to a range start; the second applies to a
        // range end.
        Pair<Boolean, Boolean> allowWildcards =
                RestrictionUtils.allowWildcards(options);

        // A null result means the value is not a range, so it is compared as one value.
        Pair<Object, Object> range = RestrictionUtils.getValueRange(value);

        try
        {
            if (range != null)
            {
                return buildRangeClause(range, allowWildcards);
            }
            else
            {
                return buildClause(column, operator, value,
                        (insertWildcards && allowWildcards.getFirst()));
            }
        }
        catch (BadRestrictionException e)
        {
            return buildPlaceholderQueryForInvalid();
        }
    }

    protected String buildClause(String column, String operator,
            Object val, boolean allowWildcards) throws BadRestrictionException
    {
        String op = null;
        StringBuilder sb = new StringBuilder();
        Object value = val;

        sb.append('(');
        // columnConfig must hold a Class under "type"; a value of another type throws, and
        // buildQuery turns that into the placeholder clause.
        Class<?> columnType = (Class<?>) columnConfig.get("type");

        if (!columnType.isAssignableFrom(value.getClass()))
        {
            throw new BadRestrictionException(column, operator, value);
        }

        if (value instanceof String)
        {
            // Handle wildcards
            if (allowWildcards)
            {
                // Only EQ and NE switch to like; any other operator keeps its symbol from
                // OPERATOR_MAP, while the string is still quoted. NE also keeps null rows: "(col
                // is null OR col not like '...')".
                if (NE.equals(operator))
                {
                    op = " not like ";
                    sb.append(column)
                      .append(" is null OR ");
                    // The wildcards are prepared before quoting, so they end up inside the quoted
                    // literal.
                    value = prepareWildcards(value);
                }
                else if (EQ.equals(operator))
                {
                    op = " like ";
                    value = prepareWildcards(value);
                }
            }
            value = RestrictionUtils.quote(value.toString());
        }

        // Non-string values are appended with toString and no quotes; for example, column qty, GT
        // and 5 give "(qty", the OPERATOR_MAP symbol for GT, then "5)".
        return sb.append(column)
                 .append(op != null ? op : RestrictionUtils.OPERATOR_MAP.get(operator))
                 .append(value)
                 .append(")")
                 .toString();
    }

    protected String buildRangeClause(Pair<Object, Object> range,
            Pair<Boolean, Boolean> allowWildcards) throws BadRestrictionException
    {
        String clause;
        Object startVal = range.getFirst();
        Object endVal = range.getSecond();

        boolean startWildcardsAllowed = insertWildcards && allowWildcards.getFirst();
        boolean endWildcardsAllowed = insertWildcards && allowWildcards.getSecond();

        // LT and GE use the range start and GT and LE use the range end, each with its own
        // wildcard flag.
        switch (operator) {
        case LT:
        case GE:
            clause = buildClause(column, operator, startVal, startWildcardsAllowed);
            break;
        case GT:
        case LE:
            clause = buildClause(column, operator, endVal, endWildcardsAllowed);
            break;
        default:
            // Every other operator, EQ and NE included, becomes a two-sided range: GE on the start
            // AND LE on the end, with each part in its own parentheses.
            String startClause = buildClause(column, GE, startVal, startWildcardsAllowed);
            String endClause = buildClause(column, LE, endVal, endWildcardsAllowed);
            clause = '('+startClause + " AND " + endClause+')';

            if (NE.equals(operator))
            {
               // != builds the positive range first and then inverts it through RestrictionUtils.
               clause = RestrictionUtils.invertQuery(clause, column);
            }
        }

        return clause;
    }
}
