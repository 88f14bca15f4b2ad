package com.belberen.moca.common.search.query.restriction.builder.hql;

import com.belberen.moca.common.search.query.restriction.BadRestrictionException;
import com.belberen.moca.common.search.query.restriction.Restriction;
import com.belberen.moca.common.search.query.restriction.RestrictionGroup;

import java.util.List;

/**
 * HQL restriction group.  Useful if you want to minimize parentheses.
 */
public class HqlRestrictionGroup extends RestrictionGroup<String> {

    /**
     * Build a HQL query by adding parentheses only where needed. Top-level
     * restrictions will be appended directly, but any nested groups will be
     * wrapped in parentheses.
     */
    @Override
    public String buildQuery() throws BadRestrictionException {
        List<RestrictionGroup<String>> subGroups = getGroups();
        StringBuilder sb = new StringBuilder();
        boolean first = true;

        // append any subgroups - must have parentheses (if a subgroup is a leaf node,
        // this will have single parentheses, which can be collapsed later)
        for (RestrictionGroup<String> subGroup : subGroups) {
            // The cast requires every subgroup to be an HqlRestrictionGroup, as HqlGroupFactory
            // produces.
            HqlRestrictionGroup group = (HqlRestrictionGroup) subGroup;

            if(!first) {
                sb.append(' ').append(this.conjunction).append(' ');
            }

            first = false;
            // Subgroups come first and are always wrapped, so a nested OR cannot bind into an
            // outer AND.
            sb.append('(').append(group.buildQuery()).append(')');
        }

        // the magic: apply any non-subgroup restrictions without adding parentheses
        for (Restriction<String> restriction : getRestrictions()) {
            AbstractHqlRestriction r = (AbstractHqlRestriction) restriction;

            // we only want ot add the conjunction if we have more than a one term
            if(!first) {
                sb.append(' ').append(this.conjunction).append(' ');
            }
            first = false;

            // Leaf terms are already self-parenthesised by their builders, so nothing is added
            // here.
            sb.append(r.getQuery());
        }

        // an empty group yields an always-true fragment without parentheses
        return first ? " 1=1 " : sb.toString();
    }
}
