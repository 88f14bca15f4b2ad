package com.belberen.moca.server.db.translate;

/**
 * The kinds of element that SQL text is split into by {@link AbstractFilterTranslator#tokenize(String)}.
 */
public enum TokenType {
    /** A name or keyword, including dotted names (t.col, pkg.func) and "quoted" names. */
    WORD,
    /** A quoted string, quotes included. */
    STRING_LITERAL,
    /**
     * Digits and dots with an optional exponent, e.g. 12, .5, 1.5e-3. A sign is a separate
     * OPERATOR.
     */
    NUMERIC_LITERAL,
    /** :name, colon included. */
    BIND_VARIABLE,
    /** A block or line comment, delimiters included. */
    COMMENT,
    LEFTPAREN,
    RIGHTPAREN,
    COMMA,
    SEMICOLON,
    EQ,
    /** != &lt;&gt; ^= */
    NE,
    LT,
    GT,
    /**
     * "<=". The "||" operator is OPERATOR, not one of these.
     */
    LE,
    GE,
    /** Any other operator or punctuation: + - * / || ... */
    OPERATOR,
    /** Text put in by a filter, not split further. */
    REPLACEMENT,
    /** Marks the end of the input; its leading whitespace is the trailing whitespace of the SQL. */
    END
}
