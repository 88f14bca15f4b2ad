package com.belberen.moca.server.db.translate;

/**
 * An element that a filter puts in place of, or next to, the elements of the
 * original statement. When written back, a space separates it from a
 * neighbouring name or literal that would otherwise run into it.
 */
public class ReplacementElement extends SQLElement {

    /**
     * Text of type {@link TokenType#REPLACEMENT}, preceded by one space.
     */
    public ReplacementElement(String value) {
        // The space is written even where the replaced element had no whitespace before it.
        this(TokenType.REPLACEMENT, value, " ");
    }

    /**
     * The whitespace is taken as given; join still spaces this element from a name or literal next
     * to it.
     */
    public ReplacementElement(TokenType type, String value, String leadingWhitespace) {
        super(type, value, leadingWhitespace);
    }
}
