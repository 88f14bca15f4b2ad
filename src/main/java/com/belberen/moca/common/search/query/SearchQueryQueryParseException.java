package com.belberen.moca.common.search.query;

/**
 * Exception that is thrown when a query search string cannot be parsed. The 
 * query string is added as an argument to the exception.
 * 
 */
public class SearchQueryQueryParseException extends SearchQueryParseException {
    /**
     * Code 933 sits next to 931 for filter and 932 for sort parameter parse failures.
     */
    public static final int SERVER_CODE = 933;
    
    private static final String MESSAGE = "Could not parse search query string: [^query^]";
    
    /**
     * Constructs a search query parse exception with a query string
     * @param query The query that could not be parsed
     */
    public SearchQueryQueryParseException(String query) {
        this(query, null);
    }
     
    /**
     * Constructs a search query parse exception with a query string and
     * a cause
     * @param query The query that could not be parsed
     * @param cause The cause of the exception
     */
    public SearchQueryQueryParseException(String query, Throwable cause) {
        super(SERVER_CODE, MESSAGE, cause);
        // The argument name must match the ^query^ placeholder in MESSAGE for the query text to
        // appear.
        addArg("query", query);
    }
}
