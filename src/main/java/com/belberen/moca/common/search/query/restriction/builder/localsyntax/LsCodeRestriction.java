/*
 * Turns a text value into an IN list of codes, for = and != only. RestrictionUtils.getCodes
 * resolves the value using the column config's "codeType" entry and the description service set on
 * this instance. The codes are quoted into "(col in ('A','B'))", or for != into "(col is null OR
 * col not in (...))". No matching codes or any other operator yields the placeholder clause.
 */
package com.belberen.moca.common.search.query.restriction.builder.localsyntax;

import com.belberen.moca.common.description.DescriptionService;
import com.belberen.moca.common.search.query.restriction.BadRestrictionException;
import com.belberen.moca.common.search.query.restriction.CodeRestriction;
import com.belberen.moca.common.search.query.restriction.RestrictionUtils;
import com.belberen.util.Pair;

import java.util.Set;

public class LsCodeRestriction extends AbstractLsRestriction implements
        CodeRestriction
{
    /**
     * Set through setDescriptionService and passed to the code lookup in buildQuery.
     */
    private DescriptionService descriptionService;

    @Override
    public String buildQuery() throws BadRestrictionException
    {
        if (value instanceof String &&
                (EQ.equals(operator) || NE.equals(operator)))
        {
            // The first flag of the pair decides, together with insertWildcards, whether the
            // lookup may apply wildcards to the value.
            Pair<Boolean, Boolean> allowWildcards =
                    RestrictionUtils.allowWildcards(options);
            Set<String> codes =
                    RestrictionUtils.getCodes(
                            (String)columnConfig.get("codeType"),
                            value.toString(),
                            getDescriptionService(),
                            insertWildcards && allowWildcards.getFirst());
            // Without this check an empty "in ()" list would be built.
            if (codes.isEmpty())
            {
                return buildPlaceholderQueryForInvalid();
            }

            StringBuilder qs = new StringBuilder().append('(')
                                                  .append(column);

            // Rows with a null column are kept for != because "not in" alone does not match them.
            if (NE.equals(operator))
            {
                qs.append(" is null OR ")
                  .append(column)
                  .append(" not");
            }

            qs.append(" in (");
            for (String code : codes)
            {
                qs.append(RestrictionUtils.quote(code)).append(',');
            }

            // Removes the trailing comma; codes has at least one entry here, so there is always
            // one to remove.
            qs.deleteCharAt(qs.length() - 1);
            return qs.append("))")
                    .toString();
        }

        return buildPlaceholderQueryForInvalid();
    }

    @Override
    public DescriptionService getDescriptionService()
    {
        return this.descriptionService;
    }

    @Override
    public void setDescriptionService(DescriptionService service)
    {
        this.descriptionService = service;
    }

}
