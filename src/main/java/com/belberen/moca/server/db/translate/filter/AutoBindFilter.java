package com.belberen.moca.server.db.translate.filter;

import com.belberen.moca.MocaType;
import com.belberen.moca.server.db.BindList;
import com.belberen.moca.server.db.translate.ReplacementElement;
import com.belberen.moca.server.db.translate.SQLElement;
import com.belberen.moca.server.db.translate.TokenType;
import com.belberen.moca.server.db.translate.TranslationException;
import com.belberen.moca.server.db.translate.TranslationOptions;

/**
 * Turns literals into bind variables (:_ab0, :_ab1, ... added to the bind
 * list), so that statements that differ only in their values share one form.
 * Not bound: literals between a /*#nobind*&#47; and a /*#bind*&#47; comment, and
 * those of a CREATE or ALTER statement. Numbers are bound only when asked.
 */
public class AutoBindFilter implements TranslationFilter {

    /**
     * @param bindNumbers whether numeric literals are bound too
     */
    public AutoBindFilter(boolean bindNumbers) {
        _bindNumbers = bindNumbers;
    }

    @Override
    public SQLElement[] filter(SQLElement[] input, BindList fakeBindList,
            TranslationOptions options) throws TranslationException {
        // With no bind list there is nowhere to put values, so the same array is returned
        // untouched.
        if (fakeBindList == null) {
            return input;
        }
        // The array is cloned so the caller's array is left unchanged. Elements are never changed
        // in place.
        SQLElement[] output = input.clone();
        boolean bind = true;
        boolean ddl = false;
        int count = 0;
        for (int i = 0; i < output.length; i++) {
            SQLElement element = output[i];
            TokenType type = element.getType();
            // A hint comment holds from where it stands to the end of the text, across semicolons.
            // It is never bound itself.
            Boolean hint = bindHint(element);
            if (hint != null) {
                bind = hint;
            }
            else if (type == TokenType.SEMICOLON) {
                // Only the DDL state ends with a statement; the hint state does not.
                ddl = false;
            }
            else if (type == TokenType.WORD && (element.getValue().equalsIgnoreCase("CREATE")
                    || element.getValue().equalsIgnoreCase("ALTER"))) {
                // Literals that come before CREATE or ALTER in the same statement are still bound.
                ddl = true;
            }
            else if (bind && !ddl && (type == TokenType.STRING_LITERAL
                    || (_bindNumbers && type == TokenType.NUMERIC_LITERAL))) {
                String name;
                // Names already in the list are skipped, so an existing :_ab0 is not overwritten.
                // The count keeps rising, so names are unique within one call.
                do {
                    name = "_ab" + count++;
                } while (fakeBindList.contains(name));
                String text = element.getValue();
                if (type == TokenType.STRING_LITERAL) {
                    // The quotes are stripped and doubled quotes undone: 'it''s' is bound as it's.
                    fakeBindList.add(name, MocaType.STRING, text.substring(1, text.length() - 1).replace("''", "'"));
                }
                else if (text.matches("\\d{1,9}")) {
                    fakeBindList.add(name, MocaType.INTEGER, Integer.valueOf(text));
                }
                else {
                    fakeBindList.add(name, MocaType.DOUBLE, Double.valueOf(text));
                }
                output[i] = new ReplacementElement(TokenType.BIND_VARIABLE, ":" + name,
                    element.getLeadingWhitespace());
            }
        }
        return output;
    }

    /**
     * @return TRUE for a /*#bind*&#47; comment, FALSE for /*#nobind*&#47;, else null
     */
    static Boolean bindHint(SQLElement element) {
        if (element.getType() == TokenType.COMMENT) {
            String text = element.getValue().replaceAll("\\s", "");
            if (text.equalsIgnoreCase("/*#bind*/")) {
                return Boolean.TRUE;
            }
            if (text.equalsIgnoreCase("/*#nobind*/")) {
                return Boolean.FALSE;
            }
        }
        return null;
    }

    private final boolean _bindNumbers;
}
