package com.belberen.moca.common.search.query.restriction.builder.hibernatesearch;

import com.belberen.moca.common.search.query.restriction.BadRestrictionException;
import com.belberen.moca.common.search.query.restriction.RestrictionUtils;
import com.belberen.util.Pair;

import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.NumericRangeQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TermRangeQuery;
import org.apache.lucene.search.WildcardQuery;

/**
 * A restriction that builds Lucene queries
 * for Hibernate Search. 
 */
public class HsRestriction extends AbstractHsRestriction {
    
    @Override
    public Query buildQuery() throws BadRestrictionException {
        // Verify that the value will support the base restriction
        if (RestrictionUtils.isValidForBaseRestriction(this.value)) {
            // Get options that define which wild cards to allow
            Pair<Boolean, Boolean> allowWildcards = RestrictionUtils.allowWildcards(this.options);
            Pair<Object, Object> range;
            Query query;
            // Get the start and end values for the range
            // If we get back a range parse it
            if ((range = RestrictionUtils.getValueRange(this.value)) != null) {
                query = buildRangeQuery(range, allowWildcards);
            } else {
                query = buildSimpleQuery(this.column, this.operator, 
                                  this.value, allowWildcards);
            }
            return query;
        } else {
            // Just build a query that will return no values
            return buildPlaceholderQueryForInvalid();
        }
    }
    
    protected Query buildSimpleQuery(String column, String operator, 
                                     Object value, Pair<Boolean, Boolean> allowWildcards) throws BadRestrictionException {
        Query query;
        // Values are lowercased to match index terms; a range value containing whitespace is
        // rejected before this point.
        if (value instanceof String) value = ((String) value).toLowerCase();
        // Generate query
        if ("EQ".equals(operator) || "NE".equals(operator)) {
            // Wildcards are inserted only when both the restriction and the options allow them.
            this.insertWildcards = this.insertWildcards && allowWildcards.getFirst();
            
            // Modify the value to contain wild cards if necessary
            value = prepareWildcards(value);
            
            // If the query value contains white space (spaces, tabs, newlines, etc..) 
            // we need use another type of query.
            if ((value instanceof String) && (value.toString().matches(".*\\s.*"))) {
                query = buildWhitespaceQuery(value.toString());
            } else {
                // Create a term query and append a wild card if necessary
                Term term = new Term(column, value.toString());
                if (this.insertWildcards) {
                    query = new WildcardQuery(term);
                } else {
                    query = new TermQuery(term);
                }
            }
        } else {
            // Ordering operators on one value build an open-ended range from it.
            query = generateRange(value, null);
        }
        if ("NE".equals(operator)) {
            query = invertQuery(query);
        }
        return query;
    }
    
    protected Query buildRangeQuery(Pair<Object, Object> range, Pair<Boolean, Boolean> allowWildcards) 
            throws BadRestrictionException {
        // Pull the values for the range
        Object startVal = range.getFirst();
        Object endVal = range.getSecond();
        
        // If the two values are strings verify there are no white space characters
        if (startVal instanceof String) {
            // A range bound containing whitespace cannot be a single term, so the whole
            // restriction matches nothing.
            if (startVal.toString().matches(".*\\s.*")) {
                return buildPlaceholderQueryForInvalid();
            } else {
                startVal = ((String) startVal).toLowerCase();
            }
        }
        if (endVal instanceof String) {
            if (endVal.toString().matches(".*\\s.*")) {
                return buildPlaceholderQueryForInvalid();
            } else {
                endVal = ((String) endVal).toLowerCase();
            }
        }
            
        // Verify that both ends of the range are of the same Type
        if (!endVal.getClass().equals(startVal.getClass())) {
            return buildPlaceholderQueryForInvalid();
        }
        // Generate the range query
        Query q = generateRange(startVal, endVal);
        
        // Invert the range if necessary
        if ("NE".equals(this.operator)) {
            q = invertQuery(q);
        }
         
        return q;
    }
    
    /**
     * Inverts a query. It makes a logical NOT (!) of the query 
     * @param q The query to invert
     * @return A new query that performs a logical NOT (!) on the input query
     */
    protected Query invertQuery(Query q) {
        BooleanQuery bq = new BooleanQuery();
        // MatchAllDocsQuery is required; MUST_NOT alone matches no documents.
        bq.add(q, Occur.MUST_NOT);
        bq.add(new MatchAllDocsQuery(), Occur.MUST);
        return bq;
    }
    
    /** 
     * Generates a Lucene query for a range of values
     * @param startVal start of the range
     * @param endVal end of the range, may be null
     * @return Lucene query
     */
    protected Query generateRange(Object startVal, Object endVal) {
        Object upperTerm = null;
        Object lowerTerm = null;
        boolean includeLower = false;
        boolean includeUpper = false;
        // Set the correct value to use based on the operator,
        // and set the correct include flag
        switch (this.operator) {
            case "LT":
                upperTerm = startVal;
                break;
            case "GT":
                // When a two-value range is given, GT and LE use its end bound; LT and GE use its
                // start.
                lowerTerm = endVal == null ? startVal : endVal;
                break;
            case "LE":
                upperTerm = endVal == null ? startVal : endVal;
                includeUpper = true;
                break;
            case "GE":
                lowerTerm = startVal; 
                includeLower = true;
                break;
            // EQ and NE use an inclusive range over both bounds; with a null end the range is open
            // above.
            default:
                lowerTerm = startVal;
                upperTerm = endVal;
                includeLower = true;
                includeUpper = true;
                break;
        }
        // Determine the type of the values and use the correct range type
        if (startVal instanceof String) {
            return new TermRangeQuery(this.column, (String) lowerTerm, (String) upperTerm, includeLower, includeUpper);
        } else if (startVal instanceof Integer) {
            return NumericRangeQuery.newIntRange(this.column, (Integer) lowerTerm, (Integer) upperTerm, includeLower, includeUpper);
        } else if (startVal instanceof Double) {
            return NumericRangeQuery.newDoubleRange(this.column, (Double) lowerTerm, (Double) upperTerm, includeLower, includeUpper);  
        } else if (startVal instanceof Float) {
            return NumericRangeQuery.newFloatRange(this.column, (Float) lowerTerm, (Float) upperTerm, includeLower, includeUpper);
        } else {
            // Unrecognized type: an empty query that matches nothing
            return new BooleanQuery();
        }
    }
}
