/*
 * Renames function calls token by token. Each WORD directly followed by a LEFTPAREN is lower-cased
 * and looked up in the map given at construction. A hit replaces only that word, so arguments,
 * parentheses and spacing pass through untouched.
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
 * Renames functions: a word followed by "(" whose lower-case form is a key
 * of the map gets the map's name; the arguments stay as they are.
 */
public class SimpleFunctionFilter implements TranslationFilter {

    public SimpleFunctionFilter(Map<String, String> translations) {
        _translations = translations;
    }

    @Override
    public SQLElement[] filter(SQLElement[] input, BindList fakeBindList,
            TranslationOptions options) throws TranslationException {
        SQLElement[] output = input.clone();
        // The loop stops one element short so output[i + 1] is always in range; a word in last
        // place has no parenthesis after it and is never renamed.
        for (int i = 0; i + 1 < output.length; i++) {
            SQLElement element = output[i];
            String name = element.getType() == TokenType.WORD
                    && output[i + 1].getType() == TokenType.LEFTPAREN
                ? _translations.get(element.getValue().toLowerCase()) : null;
            if (name != null) {
                // The new element stays a WORD and keeps the old leading whitespace. For example,
                // with key "nvl", both NVL (a) and nvl(a) become the mapped name followed by the
                // original parenthesis and arguments.
                output[i] = new ReplacementElement(TokenType.WORD, name, element.getLeadingWhitespace());
            }
        }
        return output;
    }

    private final Map<String, String> _translations;
}
