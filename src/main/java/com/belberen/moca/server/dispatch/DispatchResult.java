package com.belberen.moca.server.dispatch;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;

/**
 * The outcome of a dispatched command: its results with status 0, or the
 * error code, message and results of the exception it ended with.
 */
public class DispatchResult {

    /**
     * Status 0 with a null message marks success.
     */
    public DispatchResult(MocaResults results) {
        this(0, null, results);
    }

    public DispatchResult(MocaException exception) {
        // The exception's code becomes the status. Its results may be null, so getResults can
        // return null for an error.
        this(exception.getErrorCode(), exception.getMessage(), exception.getResults());
    }

    private DispatchResult(int status, String message, MocaResults results) {
        _status = status;
        _message = message;
        _results = results;
    }

    public int getStatus() {
        return _status;
    }

    public String getMessage() {
        return _message;
    }

    public MocaResults getResults() {
        return _results;
    }

    private final int _status;
    private final String _message;
    private final MocaResults _results;
}
