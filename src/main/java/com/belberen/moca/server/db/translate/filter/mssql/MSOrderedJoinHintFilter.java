package com.belberen.moca.server.db.translate.filter.mssql;

import com.belberen.moca.server.db.translate.ReplacementElement;
import com.belberen.moca.server.db.translate.SQLElement;
import com.belberen.moca.server.db.translate.filter.OrderedJoinHintFilter;

import java.util.List;

/**
 * Maps ORDERED_ALL and ORDERED_MSSQL to a query-level OPTION (FORCE ORDER) clause and drops all
 * three ORDERED forms from hint comments.
 */
public class MSOrderedJoinHintFilter extends OrderedJoinHintFilter {
    
    public static final String OPTION_CLAUSE = "OPTION"; 
    public static final String FORCE_ORDER_HINT = "FORCE ORDER";
    
    /**
     * Adds the OPTION(FORCE ORDER) statement at the end of the query in the output 
     * @param tokens the list of output tokens
     * @param hintElem the element in the hint output
     * @param endElem the end of the query in the output list
     */
    protected void addOrderedJoinClause(List<SQLElement> tokens, int hintElem, int endElem) {
        // Inserts at the query's end position and shifts later elements right. hintElem is unused
        // because the option goes at the end.
        tokens.add(endElem, new ReplacementElement(" OPTION (FORCE ORDER) "));
    }
    
    /**
     * Checks to see if the original hint should be translated. Returns true
     * for ORDERED_ALL and ORDERED_MSSQL.
     * @param originalHint the original hint that we want to possibly translate
     * @return true if the hint should be translated false otherwise
     */
    protected Boolean shouldTranslate(String originalHint) {
      // Plain ORDERED is removed from the comment without adding FORCE ORDER.
      if (originalHint.equalsIgnoreCase(ORDERED_JOIN_KEYWORD_ALL) ||
          originalHint.equalsIgnoreCase(ORDERED_JOIN_KEYWORD_MSSQL)) {
        return true;
      }
      
      return false;
    }
    
    /**
     * Gets the new hint for the original hint. Returns
     * the original hint unless the original hint is ORDERED,
     * ORDERED_ALL or ORDERED_MSSQL, it returns "" for those
     * three strings. 
     * @param originalHint The original hint that we want to get
     *                     a new hint for.
     * @return The new hint for the original.
     */
    protected String getNewHint(String originalHint) {
      if (originalHint.equalsIgnoreCase(ORDERED_JOIN_KEYWORD) ||
          originalHint.equalsIgnoreCase(ORDERED_JOIN_KEYWORD_ALL) ||
          originalHint.equalsIgnoreCase(ORDERED_JOIN_KEYWORD_MSSQL)) {
        // Removed even when no clause is added, so plain ORDERED has no effect here.
        return "";
      }
      
      return originalHint;
    }    
}
