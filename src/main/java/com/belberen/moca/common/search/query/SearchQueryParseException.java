package com.belberen.moca.common.search.query;

/**
 * Base class for parsing exceptions in the search services. This is the base
 * of all exceptions that occur while parsing the query.
 *
 */
public abstract class SearchQueryParseException extends SearchQueryException {

    /**
     * Parse exceptions always carry a message, so there is no code-only constructor.
     */
    public SearchQueryParseException(int serverCode, String message) {
        super(serverCode, message);
    }

    public SearchQueryParseException(int serverCode, String message, Throwable cause) {
        super(serverCode, message, cause);
    }

}
