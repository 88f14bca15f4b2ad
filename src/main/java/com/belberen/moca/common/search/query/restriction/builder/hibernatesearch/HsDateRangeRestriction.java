/*
 * Turns a date or time restriction value into a Lucene query over either a single column or a pair
 * of start and end columns describing a window. buildQuery parses the value with dateUtils and
 * converts both ends to sortable strings: DateTools seconds for dates, dateUtils time strings for
 * times. It then picks one of four builders by operator and by whether a window exists. EQ and NE
 * build the same positive range, which buildQuery negates for NE.
 */
package com.belberen.moca.common.search.query.restriction.builder.hibernatesearch;

import com.belberen.moca.common.search.query.restriction.BadRestrictionException;
import com.belberen.moca.common.search.query.restriction.RestrictionUtils;
import com.belberen.moca.common.util.DateUtils;
import com.belberen.util.Pair;

import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.lucene.document.DateTools;
import org.apache.lucene.document.DateTools.Resolution;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermRangeQuery;
import org.apache.lucene.search.WildcardQuery;

public class HsDateRangeRestriction extends AbstractHsRestriction {
    
    @Override
    public Query buildQuery() throws BadRestrictionException {
        try {
            // Parsing failures throw IllegalArgumentException, as does buildTimeQuery for reversed
            // times with an ordering operator; the catch below turns both into the placeholder
            // query.
            Pair<Date, Date> range = dateUtils.parseDateRange(this.value, this.options);
            // A null window sends the builders to this.column; otherwise first names the start
            // column and second the end column.
            Pair<String, String> window = RestrictionUtils.getWindow(this.columnConfig);
            
            Query query;
            if (dateUtils.isTime(this.options)) {
                query =  buildTimeQuery(range, window);
            } else {
                query = buildDateQuery(range, window);
            }
            if ("NE".equals(this.operator)) {
                BooleanQuery bq = new BooleanQuery();
                bq.add(query, Occur.MUST_NOT);
                // The MatchAllDocsQuery gives the negation something to subtract from, since a
                // BooleanQuery holding only MUST_NOT clauses matches no documents.
                bq.add(new MatchAllDocsQuery(), Occur.MUST);
                query = bq;
            }
            return query;
        } catch (IllegalArgumentException e) {
            // Just build a query that will return no values
            return buildPlaceholderQueryForInvalid();
        }
    }
    
    @Override
    public Query buildNullQuery() throws BadRestrictionException {
        Pair<String, String> window = RestrictionUtils.getWindow(this.columnConfig);
        
        // Any other operator, or a column without a window, falls back to the parent's null
        // handling.
        if (window != null && ("EQ".equals(this.operator) || "NE".equals(this.operator))) {
            String startColumn = window.getFirst();
            String endColumn = window.getSecond();
            
            BooleanQuery bq = new BooleanQuery();
            
            if ("EQ".equals(this.operator)) {
                // Wildcard "*" matches any term, so EQ null means neither window column holds a
                // value; MatchAllDocsQuery again supplies the positive clause.
                bq.add(new WildcardQuery(new Term(startColumn, "*")), Occur.MUST_NOT);
                bq.add(new WildcardQuery(new Term(endColumn, "*")), Occur.MUST_NOT);
                bq.add(new MatchAllDocsQuery(), Occur.MUST);
            } else {
                // NE null matches rows where at least one of the two columns has a value.
                bq.add(new WildcardQuery(new Term(startColumn, "*")), Occur.SHOULD);
                bq.add(new WildcardQuery(new Term(endColumn, "*")), Occur.SHOULD);
            }
            return bq;
        }
        return super.buildNullQuery();
    }
    
    protected Query buildDateQuery(Pair<Date, Date> range, Pair<String, String> window) {
        // DateTools strings at second resolution sort lexicographically in time order, so the term
        // ranges below compare dates correctly.
        String start = DateTools.dateToString(range.getFirst(), Resolution.SECOND);
        String end = DateTools.dateToString(range.getSecond(), Resolution.SECOND);
        
        Query query;
        if ("NE".equals(this.operator) || "EQ".equals(this.operator)) {
            query = (window == null) ? buildRangeQuery(start, end) : buildWindowQuery(window, start, end);
        } else {
            query = (window == null) ? buildOperatorQuery(this.operator, start, end) : buildOperatorWindowQuery(window, this.operator, start, end);
        }
        return query;
    }
    
    protected Query buildTimeQuery(Pair<Date, Date> range, Pair<String, String> window) {
        String start = dateUtils.dateToTime(range.getFirst());
        String end = dateUtils.dateToTime(range.getSecond());

        // A start that sorts after its end marks a range that wraps around; for EQ and NE,
        // buildRangeQuery and buildWindowQuery handle it.
        boolean inverted = start.compareTo(end) > 0;
        
        Query query;
        if ("NE".equals(this.operator) || "EQ".equals(this.operator)) {
            query = (window == null) ? buildRangeQuery(start, end) : buildWindowQuery(window, start, end);
        } else {
            if (inverted) {
                String msg = String.format("There is no good way to handle a case with reversed times and an operator that is not '=' or '!=' since time is circular. Sorry... I don't know what to do with this: [%s %s - %s]", this.operator, start, end);
                logger.debug(msg);
                throw new IllegalArgumentException(msg);
            }
            query = (window == null) ? buildOperatorQuery(this.operator, start, end) : buildOperatorWindowQuery(window, this.operator, start, end);
        }
        return query;
    }
    
    /**
     * Upper bounds are always exclusive. With parsed range [s, e): LT gives terms below s, LE
     * terms below e, GT terms from e upward and GE terms from s upward, so LE and GT treat the
     * whole parsed span as the boundary.
     */
    protected Query buildOperatorQuery(String operator, String start, String end) {
        boolean includeLower = false;
        
        switch (operator) {
            case "LT":
                end = start;
                start = null;
                break;
            case "LE":
                start = null;
                break;
            case "GT":
                start = end;
                end = null;
                includeLower = true;
                break;
            // Any operator other than LT, LE or GT is treated as GE.
            default: // GE
                end = null;
                includeLower = true;
                break;
        }
        
        return new TermRangeQuery(this.column, start, end, includeLower, false);
    }
    
    protected Query buildOperatorWindowQuery(Pair<String, String> window, String operator, String start, String end) {
        boolean includeLower = false;
        
        String startColumn = window.getFirst();
        String endColumn = window.getSecond();
        String mainColumn = startColumn;
        // LT and GE compare against the window's start column, LE and GT against its end column;
        // the other column is the fallback.
        String fallbackColumn = endColumn;
        
        switch (operator) {
            case "LT":
                end = start;
                start = null;
                break;
            case "LE":
                start = null;
                mainColumn = endColumn;
                fallbackColumn = startColumn;
                break;
            case "GT":
                start = end;
                end = null;
                includeLower = true;
                mainColumn = endColumn;
                fallbackColumn = startColumn;
                break;
            default: // GE
                end = null;
                includeLower = true;
                break;
        }
        
        Query simple = new TermRangeQuery(mainColumn, start, end, includeLower, false);
        
        /*
         * Rows where the main column has no value are matched
         * against the same range on the fallback column instead.
         */
        BooleanQuery complex = new BooleanQuery();
        // The fallback range is a MUST clause, so this MUST_NOT needs no MatchAllDocsQuery; rows
        // with neither column set match nothing.
        complex.add(new WildcardQuery(new Term(mainColumn, "*")), Occur.MUST_NOT);
        complex.add(new TermRangeQuery(fallbackColumn, start, end, includeLower, false), Occur.MUST);
        
        
        BooleanQuery complete = new BooleanQuery();
        complete.add(simple, Occur.SHOULD);
        complete.add(complex, Occur.SHOULD);
        
        return complete;
    }
    
    protected Query buildRangeQuery(String start, String end) {
        Query query;
        
        // For a wrapped range the match is terms at or above start OR below end, e.g. start "22"
        // and end "02" keep "23" and "01" but not "10".
        if (start.compareTo(end) > 0) {
            BooleanQuery bq = new BooleanQuery();
            bq.add(new TermRangeQuery(this.column, start, null, true, false), Occur.SHOULD);
            bq.add(new TermRangeQuery(this.column, null, end, false, false), Occur.SHOULD);
            query = bq;
        } else {
            query = new TermRangeQuery(this.column, start, end, true, false);
        }
        
        return query;
    }
    
    protected Query buildWindowQuery(Pair<String, String> window, String start, String end) {
        String startName = window.getFirst();
        String endName = window.getSecond();
        
        Query query;
        if (start.compareTo(end) > 0) {
            // time wraps
            BooleanQuery bq1 = new BooleanQuery();

            BooleanQuery bq2 = new BooleanQuery();
            // bq2 matches windows lying wholly in the gap between end and start, and those are
            // excluded. With start "22" and end "02", window "05"–"08" is excluded while "20"–"23"
            // is kept because "23" is not below "22".
            bq2.add(new TermRangeQuery(startName, end, null, true, false), Occur.MUST);
            bq2.add(new TermRangeQuery(endName, null, start, false, false), Occur.MUST);

            bq1.add(bq2, Occur.MUST_NOT);
            // Both columns must hold a term sorting between "0" and "9" inclusive, which also
            // gives the MUST_NOT a positive clause.
            bq1.add(new TermRangeQuery(startName, "0", "9", true, true), Occur.MUST);
            bq1.add(new TermRangeQuery(endName, "0", "9", true, true), Occur.MUST);
            query = bq1;
        } else {
            // time does not wrap
            BooleanQuery bq1 = new BooleanQuery();
            // A window matches if its start or end falls in [start, end), or if it covers the
            // whole range. E.g. range "10"–"20" with window "05"–"25": neither end is inside, but
            // "05" <= "10" and "25" >= "20", so bq2 matches.
            bq1.add(new TermRangeQuery(startName, start, end, true, false), Occur.SHOULD);
            bq1.add(new TermRangeQuery(endName, start, end, true, false), Occur.SHOULD);
            
            BooleanQuery bq2 = new BooleanQuery();
            bq2.add(new TermRangeQuery(startName, null, start, false, true), Occur.MUST);
            bq2.add(new TermRangeQuery(endName, end, null, true, false), Occur.MUST);
            
            bq1.add(bq2, Occur.SHOULD);
            query = bq1;
        }
        return query;
    }
    
    public void setDateUtils(DateUtils utils) {
        // Replaces the DateUtils that parses values, picks time or date mode and formats times;
        // call it before buildQuery.
        this.dateUtils = utils;
    }
    
    public static final String WINDOW = "window";

    private static final Logger logger = LogManager.getLogger(HsDateRangeRestriction.class);
    
    private DateUtils dateUtils = new DateUtils();
}
