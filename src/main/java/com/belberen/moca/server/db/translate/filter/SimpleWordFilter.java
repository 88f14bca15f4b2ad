/*
 * Substitutes whole WORD tokens using a map given at construction: each word is lower-cased and
 * looked up, and a hit becomes an element carrying the mapped text. Other token types, such as
 * string literals and comments, are left alone.
 */
package com.belberen.moca.server.db.translate.filter;

import com.belberen.moca.server.db.BindList;
import com.belberen.moca.server.db.translate.ReplacementElement;
import com.belberen.moca.server.db.translate.SQLElement;
import com.belberen.moca.server.db.translate.TokenType;
import com.belberen.moca.server.db.translate.TranslationException;
import com.belberen.moca.server.db.translate.TranslationOptions;

import java.util.Map;

/**
 * Replaces whole words: a word whose lower-case form is a key of the map
 * becomes the map's text.
 */
public class SimpleWordFilter implements TranslationFilter {

    public SimpleWordFilter(Map<String, String> translations) {
        _translations = translations;
    }

    @Override
    public SQLElement[] filter(SQLElement[] input, BindList fakeBindList,
            TranslationOptions options) throws TranslationException {
        // clone copies only the array, so the caller's array keeps its elements while the element
        // objects themselves are shared.
        SQLElement[] output = input.clone();
        for (int i = 0; i < output.length; i++) {
            SQLElement element = output[i];
            String replacement = element.getType() == TokenType.WORD
                ? _translations.get(element.getValue().toLowerCase()) : null;
            if (replacement != null) {
                // Unlike the function filter, the new element is typed REPLACEMENT rather than
                // WORD, so later checks for WORD tokens no longer match it; keys must be
                // lower-case to ever match.
                output[i] = new ReplacementElement(TokenType.REPLACEMENT, replacement,
                    element.getLeadingWhitespace());
            }
        }
        return output;
    }

    private final Map<String, String> _translations;
}
