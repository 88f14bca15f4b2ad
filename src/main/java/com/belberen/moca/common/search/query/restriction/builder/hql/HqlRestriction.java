/*
 * Builds a general HQL comparison for one column. A value that RestrictionUtils.getValueRange
 * splits into a start and end becomes a bound or between-style clause, and any other value becomes
 * a single comparison against a named parameter. buildClause does the shared work: it checks the
 * value against the column's configured type, switches EQ and NE String values to like and not
 * like when wildcards are on, and binds the parameter. A BadRestrictionException from either path
 * becomes the placeholder query.
 */
package com.belberen.moca.common.search.query.restriction.builder.hql;

import com.belberen.moca.common.search.query.restriction.BadRestrictionException;
import com.belberen.moca.common.search.query.restriction.RestrictionUtils;
import com.belberen.util.Pair;

/**
 * A HQL restriction.  A restriction will have the following form:
 * {@code ([column name] [operator] [value] [conjunction|suffix])}
 */
public class HqlRestriction extends AbstractHqlRestriction {

    /**
     * Build a restriction based on operator, column and value
     * @return the constructed query string
     * @throws BadRestrictionException when the restriction's configuration is
     *                                 invalid
     */
    @Override
    public String buildQuery() throws BadRestrictionException {
        if (!RestrictionUtils.isValidForBaseRestriction(this.value)) {
            return buildPlaceholderQueryForInvalid();
        }

        Pair<Boolean, Boolean> allowWildcards =
                RestrictionUtils.allowWildcards(this.options);

        // A null range means the value is a single value and not a start and end pair.
        Pair<Object, Object> range = RestrictionUtils.getValueRange(this.value);

        try {
            if (null != range) {
                return buildRangeClause(range, allowWildcards);
            }

            return buildClause(this.column,
                    this.operator,
                    this.value,
                    this.insertWildcards && allowWildcards.getFirst());
        } catch (BadRestrictionException e) {
            return buildPlaceholderQueryForInvalid();
        }
    }

    protected String buildClause(String column, String operator, Object val,
            boolean allowWildcards) throws BadRestrictionException {
        String op = null;
        StringBuilder sb = new StringBuilder();
        String paramId = this.builder.nextId("param");

        sb.append('(');

        Object value = val;

        Class<?> columnType = (Class<?>) this.columnConfig.get("type");

        // The value must be an instance of the column's configured type; for example, a String
        // value on a column configured as Integer throws here and ends as the placeholder through
        // buildQuery's catch.
        if (!columnType.isAssignableFrom(value.getClass())) {
            throw new BadRestrictionException(column, operator, value);
        }

        if (value instanceof String && allowWildcards) {
            if ("NE".equals(operator)) {
                op = " not like ";
                // NE with wildcards also keeps rows where the column is null, giving (name is null
                // OR name not like :p), because a plain not like never matches a null.
                sb.append(column).append(" is null OR ");
                value = prepareWildcards(value);
            } else if ("EQ".equals(operator)) {
                op = " like ";
                value = prepareWildcards(value);
            }
        }

        addParameter(paramId, value);
        // When no like operator was chosen, the operator text comes from OPERATOR_MAP.
        return sb.append(column)
                .append(op != null ? op : RestrictionUtils.OPERATOR_MAP
                        .get(operator))
                .append(':')
                .append(paramId).append(')').toString();
    }

    protected String buildRangeClause(Pair<Object, Object> range,
            Pair<Boolean, Boolean> allowWildcards)
            throws BadRestrictionException {

        Object startVal = range.getFirst();
        Object endVal = range.getSecond();

        String clause;

        boolean startWildcardsAllowed =
                this.insertWildcards && allowWildcards.getFirst();

        boolean endWildcardsAllowed =
                this.insertWildcards && allowWildcards.getSecond();

        // LT and GE use the range start, and GT and LE use the range end. EQ, NE and any other
        // operator produce (start clause AND end clause) built with GE and LE, so both ends are
        // inclusive.
        switch (this.operator) {
        case "LT":
        case "GE":
            clause = buildClause(this.column, this.operator, startVal,
                    startWildcardsAllowed);
            break;
        case "GT":
        case "LE":
            clause = buildClause(this.column, this.operator, endVal,
                    endWildcardsAllowed);
            break;
        default:
            String startClause = buildClause(this.column, "GE", startVal,
                    startWildcardsAllowed);
            String endClause = buildClause(this.column, "LE", endVal,
                    endWildcardsAllowed);
            clause = '(' + startClause + " AND " + endClause + ')';

            if ("NE".equals(this.operator)) { // if ne invert whole clause
                clause = RestrictionUtils.invertQuery(clause, this.column);
            }
        }

        return clause;
    }
}
