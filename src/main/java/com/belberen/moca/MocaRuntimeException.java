package com.belberen.moca;

import java.util.ArrayList;
import java.util.List;

/**
 * Unchecked counterpart of {@link MocaException}, with the same error code and message arguments.
 */
public class MocaRuntimeException extends RuntimeException {
    private static final long serialVersionUID = 7503018476125873094L;

    public MocaRuntimeException(int errorCode, String message) {
        super(message);
        _errorCode = errorCode;
    }

    public MocaRuntimeException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        _errorCode = errorCode;
    }

    /**
     * Wraps a checked MOCA exception, keeping its code, message and arguments; the checked
     * exception becomes the cause.
     */
    public MocaRuntimeException(MocaException e) {
        this(e.getErrorCode(), e.getMessage(), e);
        // Copying the list means wrapping checked to unchecked and back keeps every message
        // argument.
        _args.addAll(e.args());
    }

    public int getErrorCode() {
        return _errorCode;
    }

    public void addArg(String name, Object value) {
        // Shares MocaException's put rule, so a repeated name replaces the earlier value in place.
        MocaException.putArg(_args, name, value, false);
    }

    public MocaException.Args[] getArgList() {
        return _args.toArray(new MocaException.Args[_args.size()]);
    }

    List<MocaException.Args> args() {
        return _args;
    }

    private final int _errorCode;
    private final List<MocaException.Args> _args = new ArrayList<MocaException.Args>();
}
