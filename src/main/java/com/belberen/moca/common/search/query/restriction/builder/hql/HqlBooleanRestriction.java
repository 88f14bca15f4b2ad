package com.belberen.moca.common.search.query.restriction.builder.hql;

import com.belberen.moca.common.search.query.restriction.BadRestrictionException;
import com.belberen.moca.common.search.query.restriction.RestrictionUtils;
import com.belberen.util.Pair;

/**
 * A HQL restriction for Boolean columns.  A boolean restriction will have the following form:
 * {@code ([column name] [operator] [boolean value] [conjunction|suffix])} 
 */
public class HqlBooleanRestriction extends AbstractHqlRestriction {
    /**
     * Build a boolean restriction based on operator, column and value
     * @return the constructed query string
     */
    @Override
    public String buildQuery() throws BadRestrictionException {
        Object val = this.value;

        // A string such as a configured true/false word is turned into a Boolean first; if it
        // cannot be parsed, the value stays a String and falls through to the placeholder.
        if (val instanceof String &&
                ("EQ".equals(this.operator) || "NE".equals(this.operator))) {

            Pair<Boolean, String> boolPair = RestrictionUtils.parseBooleanString((String) val,
                    this.columnConfig);
            if (boolPair != null) {
                val = boolPair.getFirst();
            }
        }

        // Only EQ and NE are supported; a Boolean value with any other operator also becomes the
        // placeholder.
        if (val instanceof Boolean &&
                ("EQ".equals(this.operator) || "NE".equals(this.operator))) {
            // The literal is inlined rather than bound, e.g. "(active = true)" or "(active !=
            // false)".
            return "(" + this.column + ("EQ".equals(this.operator) ? " = " : " != ") + val.toString() + ")";
        } else {
            log.debug("Invalid value/operator [" + this.value + "/" + this.operator + "]for restriction type [" + getClass() + "].");
            return buildPlaceholderQueryForInvalid();
        }
    }
}
