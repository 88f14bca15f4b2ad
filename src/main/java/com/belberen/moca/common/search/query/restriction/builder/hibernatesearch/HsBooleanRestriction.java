/*
 * Builds a Lucene query that matches a boolean field against a value, accepting either a Boolean
 * or a string that RestrictionUtils can parse as one, and only for EQ and NE.
 */
package com.belberen.moca.common.search.query.restriction.builder.hibernatesearch;

import com.belberen.moca.common.search.query.restriction.BadRestrictionException;
import com.belberen.moca.common.search.query.restriction.RestrictionUtils;
import com.belberen.util.Pair;

import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;

/**
 * A Lucene query representing a boolean restriction.
 */
public class HsBooleanRestriction extends AbstractHsRestriction {
    
    @Override
    public Query buildQuery() throws BadRestrictionException {
        
        Object val = value;
        String valString = val.toString();
        
        // A string is parsed using the column config; if parsing yields a pair, its Boolean
        // replaces the value and its string form becomes the indexed term to look for.
        if (val instanceof String && ("EQ".equals(operator) || "NE".equals(operator))) {
            Pair<Boolean, String> boolPair = RestrictionUtils.parseBooleanString(((String)val), columnConfig);
            if (boolPair != null) {
                val = boolPair.getFirst();
                // Lucene stores booleans as strings so convert them to lower case
                valString = boolPair.getSecond().toLowerCase();
            }
        }
        
        // EQ is a single TermQuery; NE is all documents minus that term, since a Lucene
        // BooleanQuery with only a MUST_NOT clause matches nothing.
        if (val instanceof Boolean && ("EQ".equals(operator) || "NE".equals(operator))) {
            Query q = new TermQuery(new Term(column, valString));
            if ("EQ".equals(operator)) {
                return q;
            } else {
                BooleanQuery bq = new BooleanQuery();
                bq.add(new MatchAllDocsQuery(), BooleanClause.Occur.MUST);
                bq.add(q, BooleanClause.Occur.MUST_NOT);
                return bq;
            }
        }
        else {
            // Any other value type or operator yields the substitute query for invalid
            // restrictions rather than an exception.
            log.debug("Invalid value/operator [" + value + "/" + operator + "]"
                    + "for restriction type [" + getClass() + "].");
            return buildPlaceholderQueryForInvalid();
        }
    }

}
