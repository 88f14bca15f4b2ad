package com.belberen.moca.server.log.filter;

/**
 * A logger name prefix and the filter decision that applies to the loggers
 * it matches.
 */
public class ListMatch {

    /**
     * The filter is a logger name prefix. The value is the decision given to loggers it matches.
     */
    public ListMatch(String filter, int value) {
        _filter = filter;
        _value = value;
    }

    public String getFilter() {
        return _filter;
    }

    public int getValue() {
        return _value;
    }

    private final String _filter;
    private final int _value;
}
