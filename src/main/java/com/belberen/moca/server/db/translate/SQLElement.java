package com.belberen.moca.server.db.translate;

/**
 * One token of a SQL statement with the whitespace in front of it, so that
 * the statement can be written back as it was.
 */
public class SQLElement {

    /**
     * leadingWhitespace must not be null; join calls isEmpty on it. Use "" for none.
     */
    public SQLElement(TokenType type, String value, String leadingWhitespace) {
        _type = type;
        _value = value;
        _leadingWhitespace = leadingWhitespace;
    }

    public TokenType getType() {
        return _type;
    }

    public String getValue() {
        return _value;
    }

    public String getLeadingWhitespace() {
        return _leadingWhitespace;
    }

    @Override
    public String toString() {
        // Concatenating toString of every element gives the text without the spaces that join puts
        // in.
        return _leadingWhitespace + _value;
    }

    private final TokenType _type;
    private final String _value;
    private final String _leadingWhitespace;
}
