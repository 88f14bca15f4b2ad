package com.belberen.moca.common.search.query;

/**
 * Exception that is thrown when a filter query string cannot be parsed. The 
 * query string is added as an argument to the exception.
 *
 */
public class SearchQueryFilterParseException extends SearchQueryParseException {
    /**
     * Filter, sort parameter and search query parse errors use 931, 932 and 933; keep them
     * distinct so callers can tell them apart.
     */
    public static final int SERVER_CODE = 931;
    
    private static final String MESSAGE = "Could not parse filter query string: [^query^]";
    
    /**
     * Constructs a search query filter parse exception with a query string
     * @param query The query that could not be parsed
     */
    public SearchQueryFilterParseException(String query) {
        this(query, null);
    }

    /**
     * Constructs a search query filter parse exception with a query string and
     * a cause
     * @param query The query that could not be parsed
     * @param cause The cause of the exception
     */
    public SearchQueryFilterParseException(String query, Throwable cause) {
        super(SERVER_CODE, MESSAGE, cause);
        // The argument name must match the ^query^ placeholder in MESSAGE or the text will not be
        // filled in.
        addArg("query", query);
    }
    
}
