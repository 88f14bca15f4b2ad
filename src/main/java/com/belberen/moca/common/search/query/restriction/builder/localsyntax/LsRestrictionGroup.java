/*
 * Joins a group's sub-groups and restrictions into one clause, placing the group's conjunction
 * between each pair of parts. Sub-groups come first, each rendered recursively by buildQuery and
 * wrapped in parentheses. Restrictions follow in list order, each adding its own text through
 * getQuery.
 */
package com.belberen.moca.common.search.query.restriction.builder.localsyntax;

import com.belberen.moca.common.search.query.restriction.BadRestrictionException;
import com.belberen.moca.common.search.query.restriction.Restriction;
import com.belberen.moca.common.search.query.restriction.RestrictionGroup;

import java.util.List;

public class LsRestrictionGroup extends RestrictionGroup<String>
{

    @Override
    public String buildQuery() throws BadRestrictionException
    {
        List<RestrictionGroup<String>> subGroups = getGroups();
        StringBuilder sb = new StringBuilder();
        
        boolean first = true;
        for (RestrictionGroup<String> subGroup : subGroups)
        {
            // The cast requires every sub-group to be an LsRestrictionGroup; any other type throws
            // ClassCastException.
            LsRestrictionGroup group = (LsRestrictionGroup)subGroup;
            if (!first)
            {
                sb.append(' ')
                  .append(conjunction)
                  .append(' ');
            }
            first = false;
            sb.append('(')
              .append(group.buildQuery())
              .append(')');
        }
        
        for (Restriction<String> restriction : getRestrictions())
        {
            // The same holds for restrictions, which must extend AbstractLsRestriction.
            AbstractLsRestriction r = (AbstractLsRestriction)restriction;
            if (!first)
            {
                sb.append(' ')
                  .append(conjunction)
                  .append(' ');
            }
            first = false;
            sb.append(r.getQuery());
        }
        
        // A group with no sub-groups and no restrictions renders as " 1 = 1 ", which matches every
        // row. Two restrictions joined by AND give "r1 AND r2".
        return first ? " 1 = 1 " : sb.toString(); 
    }

}
