/*
 * Works on a copy of the token array and replaces each empty-string value with the word NULL. This
 * covers a string literal whose text is exactly two quotes and a bind variable whose value in the
 * fake bind list equals the empty string.
 */
package com.belberen.moca.server.db.translate.filter.db2;

import com.belberen.moca.server.db.BindList;
import com.belberen.moca.server.db.translate.ReplacementElement;
import com.belberen.moca.server.db.translate.SQLElement;
import com.belberen.moca.server.db.translate.TokenType;
import com.belberen.moca.server.db.translate.TranslationException;
import com.belberen.moca.server.db.translate.TranslationOptions;
import com.belberen.moca.server.db.translate.filter.TranslationFilter;

/**
 * Oracle takes an empty string for NULL, DB2 does not: the literal '' and a
 * bind variable holding an empty string become NULL.
 */
public class DB2EmptyStringFilter implements TranslationFilter {

    @Override
    public SQLElement[] filter(SQLElement[] input, BindList fakeBindList,
            TranslationOptions options) throws TranslationException {
        SQLElement[] output = input.clone();
        for (int i = 0; i < output.length; i++) {
            SQLElement element = output[i];
            // The literal must be exactly two quotes, so a quoted space is kept. A bind name with
            // no value gives null, "".equals fails, and the variable stays; the bind list itself
            // is not changed.
            if ((element.getType() == TokenType.STRING_LITERAL && element.getValue().equals("''"))
                    || (element.getType() == TokenType.BIND_VARIABLE && fakeBindList != null
                        && "".equals(fakeBindList.getValue(element.getValue().substring(1))))) {
                // Typed WORD, so later filters see NULL as an ordinary word.
                output[i] = new ReplacementElement(TokenType.WORD, "NULL", element.getLeadingWhitespace());
            }
        }
        return output;
    }
}
