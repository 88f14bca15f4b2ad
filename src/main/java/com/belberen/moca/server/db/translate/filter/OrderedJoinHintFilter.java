package com.belberen.moca.server.db.translate.filter;

import com.belberen.moca.server.db.BindList;
import com.belberen.moca.server.db.translate.ReplacementElement;
import com.belberen.moca.server.db.translate.SQLElement;
import com.belberen.moca.server.db.translate.TokenType;
import com.belberen.moca.server.db.translate.TranslationException;
import com.belberen.moca.server.db.translate.TranslationOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Replaces ORDERED, ORDERED_ALL, and ORDERED_MSSQL hints. Lets all other hints pass through.
 */
public class OrderedJoinHintFilter implements TranslationFilter {
    
    public static final String ORDERED_JOIN_KEYWORD = "ORDERED";
    public static final String ORDERED_JOIN_KEYWORD_ALL = "ORDERED_ALL";
    public static final String ORDERED_JOIN_KEYWORD_MSSQL = "ORDERED_MSSQL";
    
    @Override
    public SQLElement[] filter(SQLElement[] input, BindList fakeBindList, TranslationOptions options) throws TranslationException {
        
        // A new processor is built per call, so its position and output list never carry over
        // between statements and the filter holds no per-query state.
        return new OrderedJoinHintProcessor(input, fakeBindList).process();
    }
    
    
    /**
     * This class is the guts of the OrderedJoinHintFilter.
     *
     * Its job is to find all valid top-level and sub-level queries in the supplied input SQLElement array and
     * translate the ORDERED, ORDERED_ALL, and ORDERED_MSSQL hints through getNewHint(). Any other hints are
     * passed through untranslated.
     * If a translatable hint is found the query is identified for translation after the processQuery() loop hits an
     * end-of-query marker.
     *
     */
    private class OrderedJoinHintProcessor {
    
        /**
         * Internal array of input elements
         */
        private SQLElement[] _input;
        
        /**
         * All output goes to this list
         */
        List<SQLElement> _output = new ArrayList<SQLElement>();
                    
        /**
         * Shared read position in _input; nested processQuery calls advance it, and on return it
         * points at the ')' that closed the subquery.
         */
        private int _pos = 0;
        
        private OrderedJoinHintProcessor(SQLElement [] elements, BindList bindList) {
            
            // The bind list is not kept; this filter only rewrites hint comments and never touches
            // binds.
            _input = elements;
            
        }
        
        /**
         * Used to launch the processing of a top level query
         * @throws TranslationException 
         */
        private SQLElement[] process() throws TranslationException {
            
            // Top-level pass; it runs until _input is exhausted, so SEMICOLON, END and UNION split
            // queries but never stop the loop.
            processQuery(false);
            
            // Empty input yields an empty array.
            return _output.toArray(new SQLElement[_output.size()]);
        }
        
        /**
         * Process an individual query. The isSubQuery value is
         * true for subqueries and false for the top-level query.
         * @param isSubQuery
         * @throws TranslationException 
         */
        private void processQuery(boolean isSubQuery) throws TranslationException {
            /* isQuery is used to determine if any hints came from this query */
            boolean isQuery = false;
                        
            /* endElement is the logical end of the query. For top-level queries it is just before the semicolon
             * for sub-queries it is back 1 element from the end of the sub-select */
            int endElement = -1;
                        
            /* This is used to keep track of where the first original hint was found. It is where the first replacement
             * hint will be placed */
            int hintElement = -1;
            
            /* If this value is true the query that this process is dealing with should have the ordered join clause
             * added to the proper place. This value is set to true when shouldTranslate() accepts one of the
             * original hints. */
            boolean translateOrderedHint = false;
                        
            // Go through the query elements until we find an end-of-query so we can finish up the processing of this query. 
            while (_pos < _input.length) {
                
                // Elements are copied to _output in order, except hint comments, which are swapped
                // for a rebuilt ReplacementElement.
                SQLElement curElement = _input[_pos];
                
                // Only a subquery ends on ')'; at top level an unmatched ')' is copied through
                // like any other element.
                if (isSubQuery && curElement.getType() == TokenType.RIGHTPAREN) 
                {
                    // This is the end of the subquery if it is a right paren
                    
                    /* Need to go back one element from the ')' to place the proper hints. */
                    endElement = _output.size();
                    
                    /* Note that the curElement should NOT be output here. As with top-level queries, it remains the
                     * last element in the input list to be dealt with when control is returned to the code that
                     * called this method. */
                    
                    // If this sub query needs to have its ORDERED hint fixed, do it now.
                    if (translateOrderedHint) {
                        // endElement is the output size before ')' is added, so the clause lands
                        // just inside the closing parenthesis. The subquery path does not check
                        // isQuery.
                        addOrderedJoinClause(_output, hintElement, endElement);
                    }
                    // The ')' is left unconsumed; the caller re-reads it at _pos and adds it to
                    // output.
                    break;
                } 
                else if (curElement.getType() == TokenType.SEMICOLON || curElement.getType() == TokenType.END ||
                        (curElement.getType() == TokenType.WORD && curElement.getValue().equalsIgnoreCase("union"))) 
                {
                    // If we made it here then there is another query after this one that we need to deal with.
                    // So we need to process the just finished query now.
                    
                    // Mark the end of the just finished query
                    endElement = _output.size();
                                        
                    // Both flags reset only here, so a hint in a query without SELECT or DELETE
                    // carries over until the next boundary and is applied there.
                    if (isQuery && translateOrderedHint) {
                        // Inserted before the ';' or UNION token, which is added to output after
                        // this call.
                        addOrderedJoinClause(_output, hintElement, endElement);
                        isQuery = false;
                        
                        // This has been handled for this query, the next one may not need it.
                        translateOrderedHint = false;
                    }
                    // Fall out to the output code below. The next iteration of the loop will handle the next query start.
                }
                else if (curElement.getType() == TokenType.LEFTPAREN) {
                    /* Begin sub-query: process the sub-query, which adds its elements to the shared output. */
    
                    // Output the current element before incrementing the pointer and processing the sub-query
                    _output.add(curElement);
                    
                    // Skips the '(' already added to output before the nested query starts.
                    _pos++;
                    // If input ends with no ')', _pos equals _input.length when this returns, and
                    // the read below throws ArrayIndexOutOfBoundsException.
                    processQuery(true);
                    
                    // Update the current element at the end of the sub-query so that the following logic works properly
                    curElement = _input[_pos];
                    // Fall out to the output code below. The next iteration of the loop will handle the next query start.
                } 
                else if (curElement.getType() == TokenType.WORD && 
                        (curElement.getValue().equalsIgnoreCase("SELECT") || 
                         curElement.getValue().equalsIgnoreCase("DELETE"))) 
                {
                    /* If we saw a SELECT or DELETE this is something we should try to get hints from */
                    
                    isQuery = true;
                    
                    // Fall out to the output code below. 
                } 
                else if (curElement.getType() == TokenType.COMMENT) {
                    // Process a SQL comment element. If it is a hint then we need to look at it.
                    
                    String tmp = curElement.getValue();
                    
                    if (tmp.startsWith("/*+") && tmp.endsWith("*/")) 
                    {
                        // We found a hint comment! 
                        hintElement = _output.size();
                        
                        String newHint = "/*+";
                        
                        /* Comments may have a bunch of hints separated by spaces. We need to parse them
                         * so that only valid ones get kept. */
                        
                        // Only grab the stuff inside the comment not including the beginning "/*+" and ending "*/".
                        tmp = tmp.substring(3, tmp.length() - 2).trim();
                        
                        // Split up the hint strings.
                        String[] elements = tmp.split(" ");
                        
                        // Splitting on single spaces yields empty strings for repeated spaces;
                        // they map to "" and are dropped below.
                        for (String curString : elements) {
                            // Examine each hint
                            
                            String new_curString = curString.trim();
                            
                            // The translate flag is set per query, and hintElement records only
                            // the last hint comment seen in it.
                            if (shouldTranslate(new_curString)) {
                                // We found an original ORDERED hint
                                translateOrderedHint = true;
                            }
                            
                            // Replace only ORDERED hints. Any other hints belong to this comment and should not be 
                            // removed.
                            new_curString = getNewHint(new_curString);

                            // If the hint remained in the input, add it back to the new hint string with a space separator.
                            newHint = newHint + (new_curString.length() > 0 ? " " + new_curString : "");
                        }
                        
                        newHint = newHint + " */";
                        // The original leading whitespace is kept so the spacing before the token
                        // stays the same.
                        curElement = new ReplacementElement(curElement.getType(), newHint, curElement.getLeadingWhitespace());
                    }
                    
                    // Fall out to the output code below. 
                }
                    
                // Also adds the ')' that ended a subquery, since curElement was re-read after the
                // nested call.
                _output.add(curElement);
                // Reached on every branch except the subquery end, which breaks out before this.
                _pos++;
            }
        }
                    
    }
    /**
     * Adds the ORDERED_JOIN clause.  Defaults to doing nothing.
     * @param output the list of output tokens
     * @param hintElement the element in the hint output
     * @param endElement the end of the query in the output list
     */
    protected void addOrderedJoinClause(List<SQLElement> output, int hintElement, int endElement) {
      // Do nothing
    }
    
    /**
     * Checks to see if the original hint should be translated. Defaults to returning 
     * false.
     * @param originalHint the original hint that we want to possibly translate
     * @return true if the hint should be translated false otherwise
     */
    protected Boolean shouldTranslate(String originalHint) {
      // With false, addOrderedJoinClause is never called, so the base filter only rewrites hint
      // text.
      return false;
    }
    
    /**
     * Gets the new hint for the original hint. Default returns
     * the original hint unless the original hint is ORDERED or
     * ORDERED_ALL, for which it returns ORDERED, or ORDERED_MSSQL,
     * for which it returns "".
     * @param originalHint The original hint that we want to get
     *                     a new hint for.
     * @return The new hint for the original.
     */
    protected String getNewHint(String originalHint) {
      // The comparison ignores case, e.g. "ordered_all" becomes "ORDERED".
      if (originalHint.equalsIgnoreCase(ORDERED_JOIN_KEYWORD) ||
          originalHint.equalsIgnoreCase(ORDERED_JOIN_KEYWORD_ALL)) {
        return ORDERED_JOIN_KEYWORD;
      }
      
      if (originalHint.equalsIgnoreCase(ORDERED_JOIN_KEYWORD_MSSQL)) {
        // An empty result means the token is dropped from the rebuilt comment.
        return "";
      }
      
      // Unrelated hints keep their original case and spelling.
      return originalHint;
    }
}
