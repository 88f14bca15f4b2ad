/*
 * Unwraps DB2-only SQL held in comments. A COMMENT token whose start matches the prefix, ignoring
 * case, is replaced by the tokens of the text inside it; every other element is copied unchanged.
 * The new tokens enter the output as ordinary elements, so filters run after this one process
 * them.
 */
package com.belberen.moca.server.db.translate.filter.db2;

import com.belberen.moca.server.db.BindList;
import com.belberen.moca.server.db.translate.AbstractFilterTranslator;
import com.belberen.moca.server.db.translate.ReplacementElement;
import com.belberen.moca.server.db.translate.SQLElement;
import com.belberen.moca.server.db.translate.TokenType;
import com.belberen.moca.server.db.translate.TranslationException;
import com.belberen.moca.server.db.translate.TranslationOptions;
import com.belberen.moca.server.db.translate.filter.TranslationFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * SQL for DB2 only, carried in a comment: /*#db2: text *&#47; is replaced by its
 * text, which the later filters then see; other databases drop it as a comment.
 */
public class CommentFunctionFilter implements TranslationFilter {

    private static final String PREFIX = "/*#db2:";

    @Override
    public SQLElement[] filter(SQLElement[] input, BindList fakeBindList,
            TranslationOptions options) throws TranslationException {
        List<SQLElement> output = new ArrayList<SQLElement>();
        for (SQLElement element : input) {
            String value = element.getValue();
            if (element.getType() != TokenType.COMMENT || !value.regionMatches(true, 0, PREFIX, 0, PREFIX.length())) {
                output.add(element);
                continue;
            }
            SQLElement[] inner = AbstractFilterTranslator.tokenize(
                value.substring(PREFIX.length(), value.length() - 2).trim());
            // The tokenizer's final element is skipped, so if it is the only one the comment
            // simply disappears. The first inner token takes the comment's leading whitespace.
            for (int i = 0; i < inner.length - 1; i++) {
                output.add(i > 0 ? inner[i] : new ReplacementElement(inner[i].getType(),
                    inner[i].getValue(), element.getLeadingWhitespace()));
            }
        }
        return output.toArray(new SQLElement[output.size()]);
    }
}
