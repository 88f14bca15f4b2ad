/*
 * Replaces each line comment that starts with --+ by a block comment, still of type COMMENT, at
 * the same position and with the same leading whitespace; all other elements pass through.
 */
package com.belberen.moca.server.db.translate.filter;

import com.belberen.moca.server.db.BindList;
import com.belberen.moca.server.db.translate.ReplacementElement;
import com.belberen.moca.server.db.translate.SQLElement;
import com.belberen.moca.server.db.translate.TokenType;
import com.belberen.moca.server.db.translate.TranslationException;
import com.belberen.moca.server.db.translate.TranslationOptions;

/**
 * Writes optimizer hints given as line comments (--+ hints) in the block form
 * (/*+ hints *&#47;) that the hint filters read.
 */
public class CommentHintFilter implements TranslationFilter {

    @Override
    public SQLElement[] filter(SQLElement[] input, BindList fakeBindList,
            TranslationOptions options) throws TranslationException {
        // Cloning leaves the input array unchanged and keeps the element count the same.
        SQLElement[] output = input.clone();
        for (int i = 0; i < output.length; i++) {
            SQLElement element = output[i];
            if (element.getType() == TokenType.COMMENT && element.getValue().startsWith("--+")) {
                output[i] = new ReplacementElement(TokenType.COMMENT,
                    "/*+ " + element.getValue().substring(3).trim() + " */", element.getLeadingWhitespace());
            }
        }
        return output;
    }
}
