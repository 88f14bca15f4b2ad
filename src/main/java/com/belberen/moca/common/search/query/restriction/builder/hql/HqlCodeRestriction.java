/*
 * Turns a code restriction into an HQL membership test. For an EQ or NE operator with a String
 * value, it asks RestrictionUtils.getCodes for the matching codes, using the column config's
 * "codeType" entry and the injected DescriptionService. It binds that set as one named parameter
 * and emits an in or not in clause. Any other operator or value type, or an empty code set, falls
 * back to the inherited placeholder query. The DescriptionService is read inside buildQuery, so it
 * has to be set before that call.
 */
package com.belberen.moca.common.search.query.restriction.builder.hql;

import com.belberen.moca.common.description.DescriptionService;
import com.belberen.moca.common.search.query.restriction.BadRestrictionException;
import com.belberen.moca.common.search.query.restriction.CodeRestriction;
import com.belberen.moca.common.search.query.restriction.RestrictionUtils;
import com.belberen.util.Pair;

import java.util.Set;

public class HqlCodeRestriction extends AbstractHqlRestriction implements CodeRestriction {

    /**
     * Injected through setDescriptionService and null until then.
     */
    private DescriptionService descriptionService;

    /**
     * Build a code restriction based on operator, column and value
     * @return the constructed query string
     * @throws BadRestrictionException when the restriction's configuration is
     *                                 invalid
     */
    @Override
    public String buildQuery() throws BadRestrictionException {
        if (this.value instanceof String && ("EQ".equals(this.operator) || "NE".equals(this.operator))) {

            Pair<Boolean, Boolean> allowWildcards =
                    RestrictionUtils.allowWildcards(this.options);

            // Wildcards are passed on only when this restriction asks for them and the first flag
            // of the options pair allows them; the second flag is not used here.
            Set<String> codes =
                    RestrictionUtils.getCodes(
                            (String) this.columnConfig.get("codeType"),
                            this.value.toString(),
                            getDescriptionService(),
                            this.insertWildcards &&
                                    allowWildcards.getFirst());

            // With no matching codes there is no in-list to build, so the placeholder keeps the
            // conjunction intact: (1 = 2) for EQ, (1 = 1) for NE.
            if (codes.isEmpty()) {
                return buildPlaceholderQueryForInvalid();
            } else {
                StringBuilder qs = new StringBuilder();
                // The same id goes into the clause text and into addParameter, so the two must
                // stay in step.
                String paramId = this.builder.nextId("param");

                qs.append('(').append(this.column);
                if ("NE".equals(this.operator)) {
                    qs.append(" not");
                }

                // For example, column status, operator NE and id p1 give (status not in (:p1)).
                qs.append(" in (:").append(paramId).append(')');

                addParameter(paramId, codes);

                return qs.append(")").toString();
            }
        }

        return buildPlaceholderQueryForInvalid();
    }

    @Override
    public DescriptionService getDescriptionService() {
        return this.descriptionService;
    }

    @Override
    public void setDescriptionService(DescriptionService service) {
        this.descriptionService = service;
    }
}
