/*
 * Removes every COMMENT element in one pass. The first non-comment element after a run of comments
 * is rebuilt as a ReplacementElement whose leading whitespace is the run's whitespace followed by
 * its own.
 */
package com.belberen.moca.server.db.translate.filter;

import com.belberen.moca.server.db.BindList;
import com.belberen.moca.server.db.translate.ReplacementElement;
import com.belberen.moca.server.db.translate.SQLElement;
import com.belberen.moca.server.db.translate.TokenType;
import com.belberen.moca.server.db.translate.TranslationException;
import com.belberen.moca.server.db.translate.TranslationOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Removes the comments left over. The whitespace in front of a comment goes
 * to the element after it, and words once parted by a comment stay parted.
 */
public class CommentFilter implements TranslationFilter {

    @Override
    public SQLElement[] filter(SQLElement[] input, BindList fakeBindList,
            TranslationOptions options) throws TranslationException {
        List<SQLElement> output = new ArrayList<SQLElement>();
        // Null while no comment is pending; after a comment it holds the whitespace gathered so
        // far, even if that is empty.
        String whitespace = null;
        for (SQLElement element : input) {
            if (element.getType() == TokenType.COMMENT) {
                whitespace = (whitespace == null ? "" : whitespace) + element.getLeadingWhitespace();
                continue;
            }
            if (whitespace != null) {
                whitespace += element.getLeadingWhitespace();
                if (whitespace.isEmpty() && element.getType() != TokenType.END) {
                    whitespace = " ";
                }
                element = new ReplacementElement(element.getType(), element.getValue(), whitespace);
                whitespace = null;
            }
            output.add(element);
        }
        return output.toArray(new SQLElement[output.size()]);
    }
}
