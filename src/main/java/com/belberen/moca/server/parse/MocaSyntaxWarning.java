package com.belberen.moca.server.parse;

/**
 * Something legal but suspicious found while parsing, with the point where it was found.
 */
public class MocaSyntaxWarning extends SyntaxPoint {

    public MocaSyntaxWarning(int line, int pos, String message) {
        super(line, pos);
        _message = message;
    }

    public String getMessage() {
        return _message;
    }

    @Override
    public String toString() {
        return "line " + getLine() + ", column " + getPos() + ": " + _message;
    }

    private final String _message;
}
