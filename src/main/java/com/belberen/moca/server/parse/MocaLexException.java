package com.belberen.moca.server.parse;

/**
 * Thrown when a command, generic SQL query or script cannot be parsed because it contains
 * characters that are incompatible with the syntax.
 */
public class MocaLexException extends MocaParseException {

    private static final long serialVersionUID = -2690904438699395487L;

    /**
     * Line and position are passed through unchanged to locate the bad characters.
     */
    public MocaLexException(int line, int linePos, String message) {
        super(line, linePos, message);
    }

}
