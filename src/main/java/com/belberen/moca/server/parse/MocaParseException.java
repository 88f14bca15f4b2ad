package com.belberen.moca.server.parse;

import com.belberen.moca.MocaException;

/**
 * Thrown when local syntax cannot be parsed. Carries the line and column (both 1-based) where the
 * parser stopped.
 */
public class MocaParseException extends MocaException {
    /**
     * The error code passed to MocaException for every syntax error.
     */
    public static final int CODE = 503;

    public MocaParseException(int line, int linePos, String message) {
        super(CODE, "Syntax error at line " + line + ", column " + linePos + ": " + message);
        _line = line;
        _pos = linePos;
    }

    public int getLine() {
        return _line;
    }

    public int getPos() {
        return _pos;
    }

    private final int _line;
    private final int _pos;

    private static final long serialVersionUID = 4418093275136170331L;
}
