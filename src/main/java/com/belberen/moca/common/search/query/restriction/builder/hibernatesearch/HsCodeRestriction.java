/*
 * Turns a code restriction into a Lucene query by asking RestrictionUtils for the codes whose
 * descriptions match the entered text under the column's codeType, then OR-ing one clause per
 * code. The DescriptionService passed along is whatever was given to setDescriptionService; the
 * field starts as null.
 */
package com.belberen.moca.common.search.query.restriction.builder.hibernatesearch;

import com.belberen.moca.common.description.DescriptionService;
import com.belberen.moca.common.search.query.restriction.BadRestrictionException;
import com.belberen.moca.common.search.query.restriction.CodeRestriction;
import com.belberen.moca.common.search.query.restriction.RestrictionUtils;

import java.util.Set;

import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;

/**
 * The Code Restriction will construct a query comparing the MBS code description
 * with a hibernate-search field.
 */
public class HsCodeRestriction extends AbstractHsRestriction implements CodeRestriction {
    
    @Override
    public Query buildQuery() throws BadRestrictionException {
        
        if (value instanceof String && ("EQ".equals(operator) || "NE".equals(operator))) {
            // Wildcards are used only if the caller asked for them and the restriction options
            // allow them; the narrowed flag is written back to the field, so prepareWildcards
            // below sees it.
            insertWildcards = insertWildcards && RestrictionUtils.allowWildcards(options).getFirst();
            
            Set<String> codes = RestrictionUtils.getCodes(
                    (String)columnConfig.get("codeType"),
                    value.toString(),
                    getDescriptionService(),
                    insertWildcards);

            // No matching codes makes the restriction invalid, so the substitute query is
            // returned.
            if (codes.isEmpty()) {
                return buildPlaceholderQueryForInvalid();
            }
            
            BooleanQuery bq = new BooleanQuery();
            Query q;
            
            for (String code : codes) {
                // Without wildcards a code containing whitespace is matched word by word as a
                // phrase through buildWhitespaceQuery; other codes become an exact lower-cased
                // TermQuery. Each is a SHOULD clause, so any one code matching is enough.
                if (!insertWildcards && code.matches(".*\\s.*")) {
                    // The description is multiple words without wildcards
                    Object wordValue = prepareWildcards(code.toLowerCase()).toString();
                    q = buildWhitespaceQuery(wordValue.toString());
                } else {
                    q = new TermQuery(new Term(column, code.toLowerCase()));
                }
                
                bq.add(q, BooleanClause.Occur.SHOULD);
            }
            
            // NE negates the whole set of codes: a document matches only if none of the codes
            // match.
            if ("NE".equals(operator)) {
                BooleanQuery nbq = new BooleanQuery();
                nbq.add(bq, BooleanClause.Occur.MUST_NOT);
                //You need to add a Query here to make sure everything that
                //doesn't match the inner restriction returns results
                nbq.add(new MatchAllDocsQuery(), BooleanClause.Occur.MUST);
                bq = nbq;
            }

            return bq;
        } else {
            // A non-string value or an operator other than EQ and NE is treated as invalid.
            return buildPlaceholderQueryForInvalid();
        }
    }
        
    /** The DescriptionService from Moca. */
    private DescriptionService descriptionService;
    
    @Override
    public DescriptionService getDescriptionService() {
        return descriptionService;
    }
    
    @Override
    public void setDescriptionService(DescriptionService service) {
        descriptionService = service;
    }
}
