/*
 * Shared Lucene behavior for Hibernate Search restrictions whose built result is a Lucene Query.
 * It uses * as the wildcard, turns null comparisons into field-presence queries, supplies a
 * substitute query for restrictions that cannot be built, strips wildcard characters from string
 * values when wildcards are not wanted, and builds queries for values made of several words.
 */
package com.belberen.moca.common.search.query.restriction.builder.hibernatesearch;

import com.belberen.moca.common.search.query.restriction.BadRestrictionException;
import com.belberen.moca.common.search.query.restriction.Restriction;
import com.belberen.moca.common.search.query.restriction.RestrictionUtils;

import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.PhraseQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.WildcardQuery;

public abstract class AbstractHsRestriction extends Restriction<Query> {

    @Override
    public String getWildcard() {
        return "*";
    }
    
    /**
     * Comparing with null is allowed only for EQ and NE; any other operator is logged and rejected
     * with BadRestrictionException. EQ keeps documents where the field has no indexed term: all
     * documents minus those matching the * wildcard on the column. NE keeps documents where the
     * field has any term.
     */
    @Override
    public Query buildNullQuery() throws BadRestrictionException {
        
        Query q = new WildcardQuery(new Term(column, "*"));
        Query query = null;
        
        switch (operator) {
            case "EQ":  BooleanQuery bq = new BooleanQuery();
                        bq.add(new WildcardQuery(new Term(column, "*")), BooleanClause.Occur.MUST_NOT);
                        bq.add(new MatchAllDocsQuery(), BooleanClause.Occur.MUST);
                        query = bq;
                        break;
            case "NE":  query = q;
                        break;
            default:    log.trace("[{} {} null] is not a valid restriction.", 
                            column, RestrictionUtils.OPERATOR_MAP.get(operator));
                        throw new BadRestrictionException(column, operator, value);
        }
        
        return query;
    }

    /**
     * Builds the query used in place of an invalid restriction and stores it
     * as this restriction's query.
     * 
     * @return the placeholder query
     * @throws BadRestrictionException
     */
    @Override
    public Query buildPlaceholderQueryForInvalid() throws BadRestrictionException {
        String msg;
                
        // With NE an invalid restriction excludes nothing, so every document matches; with any
        // other operator an empty BooleanQuery, which matches no documents, is used. The result is
        // also stored in the query field.
        if("NE".equals(operator)) {
            msg = "Operator is [NE] so using a match all docs query.";
            query = new MatchAllDocsQuery();
        }
        else {
            msg = "Using empty query in the filter clause.";
            query = new BooleanQuery();
        }

        log.trace(msg);
        return query;
    }
    
    @Override
    protected Object prepareWildcards(Object value) {
        Object results = super.prepareWildcards(value);

        // When wildcards are not being inserted, typed * and ? are replaced by spaces so they are
        // not read as wildcards; for example "ab*c?" becomes "ab c ".
        if (results instanceof String && !insertWildcards) {
            String stringVal = (String)results;
            stringVal = stringVal.replaceAll("\\*|\\?", " ");
            results = stringVal;
        }

        return results;
    }
    
    /**
     * Builds a query for multiple word values without wildcards.
     * 
     * @param value - the original value, prior to running through the 
     *                prepareWildcards method
     * @return the appropriate Query for the multi-word value
     * @throws BadRestrictionException 
     */
    public Query buildWhitespaceQuery(String value) throws BadRestrictionException {
        
        // Only EQ and NE are supported; anything else is rejected with BadRestrictionException.
        if (!"EQ".equals(operator) && !"NE".equals(operator)) {
            log.trace("Cannot create whitespace query for operator: {}", operator);
            throw new BadRestrictionException(column, operator, value);
        }
        
        // Splitting on whitespace runs yields an empty first chunk when the value starts with
        // whitespace, which the loops below skip.
        String[] chunks = value.split("\\s+");
        
        // With wildcards, every word must match its own WildcardQuery in any order; without them,
        // a PhraseQuery requires the words adjacent and in order. Example: "big red box" gives
        // three MUST clauses or one three-term phrase.
        if (insertWildcards) {
            BooleanQuery bq = new BooleanQuery();
            for (String chunk : chunks) {
                if (!chunk.isEmpty()) {
                    bq.add(new WildcardQuery(new Term(column, chunk)), BooleanClause.Occur.MUST);
                }
            }
            return bq;
        } else {
            PhraseQuery pbq = new PhraseQuery();
            for (String chunk : chunks) {
                if (!chunk.isEmpty()) {
                    pbq.add(new Term(column, chunk));
                }
            }
            return pbq;
        }
    }
}
