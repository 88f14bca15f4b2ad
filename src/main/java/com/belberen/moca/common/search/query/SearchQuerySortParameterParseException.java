package com.belberen.moca.common.search.query;

/**
 * Exception that is thrown when a sort parameter string cannot be parsed. The 
 * query string is added as an argument to the exception.
 *
 */
public class SearchQuerySortParameterParseException extends SearchQueryParseException {
    /**
     * Code 932 distinguishes sort parameter failures from filter (931) and search query (933)
     * parse failures.
     */
    public static final int SERVER_CODE = 932;
    
    private static final String MESSAGE = "Unable to parse sort parameters for query [^query^]";
    
    /**
     * Constructs a search query sort parameter parse exception with a query string
     * @param query The query that could not be parsed
     */
    public SearchQuerySortParameterParseException(String query) {
        this(query, null);
    }

    /**
     * Constructs a search query sort parameter parse exception with a query string and
     * a cause
     * @param query The query that could not be parsed
     * @param cause The cause of the exception
     */
    public SearchQuerySortParameterParseException(String query, Throwable cause) {
        super(SERVER_CODE, MESSAGE, cause);
        // The argument name must match the ^query^ placeholder in MESSAGE for the query text to
        // appear.
        addArg("query", query);
    }
    
}
