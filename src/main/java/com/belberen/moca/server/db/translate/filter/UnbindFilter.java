/*
 * Turns bind-variable tokens into inline SQL literals built from the fake bind list's type and
 * value. One pass keeps an unbind flag that starts at the constructor's setting and is changed by
 * each bind hint comment it meets. A bind variable is replaced only while the flag is on and only
 * if the list contains its name. Each value is written as text by literal, tokenized, and spliced
 * in, taking over the bind token's leading whitespace.
 */
package com.belberen.moca.server.db.translate.filter;

import com.belberen.moca.MocaType;
import com.belberen.moca.server.db.BindList;
import com.belberen.moca.server.db.translate.AbstractFilterTranslator;
import com.belberen.moca.server.db.translate.ReplacementElement;
import com.belberen.moca.server.db.translate.SQLElement;
import com.belberen.moca.server.db.translate.TokenType;
import com.belberen.moca.server.db.translate.TranslationException;
import com.belberen.moca.server.db.translate.TranslationOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Writes bind variables of the bind list as literals of their values: those
 * between a /*#nobind*&#47; and a /*#bind*&#47; comment, or all of them when asked.
 * Dates become to_date('yyyymmddhh24miss', 'YYYYMMDDHH24MISS').
 */
public class UnbindFilter implements TranslationFilter {

    /**
     * @param unbindAll whether every bind variable is written as a literal
     */
    public UnbindFilter(boolean unbindAll) {
        _unbindAll = unbindAll;
    }

    @Override
    public SQLElement[] filter(SQLElement[] input, BindList fakeBindList,
            TranslationOptions options) throws TranslationException {
        List<SQLElement> output = new ArrayList<SQLElement>();
        // The flag carries across the whole input, past semicolons, until another hint comment
        // changes it.
        boolean unbind = _unbindAll;
        for (SQLElement element : input) {
            Boolean hint = AutoBindFilter.bindHint(element);
            if (hint != null) {
                // A false hint turns unbinding on; a true hint restores the constructor's setting,
                // so with unbindAll set no hint can turn it off.
                unbind = _unbindAll || !hint;
            }
            // Drops the token's first character, the marker before the name, to get the key used
            // in the bind list.
            String name = element.getType() == TokenType.BIND_VARIABLE ? element.getValue().substring(1) : null;
            // A name missing from the list, or no list at all, leaves the bind variable as it was.
            if (unbind && name != null && fakeBindList != null && fakeBindList.contains(name)) {
                List<SQLElement> literal = literal(name, fakeBindList.getType(name), fakeBindList.getValue(name));
                SQLElement first = literal.get(0);
                // A literal can be several tokens, such as a to_date call; only its first token
                // takes over the spacing of the bind token.
                literal.set(0, new ReplacementElement(first.getType(), first.getValue(),
                    element.getLeadingWhitespace()));
                output.addAll(literal);
            }
            else {
                output.add(element);
            }
        }
        return output.toArray(new SQLElement[output.size()]);
    }

    private static List<SQLElement> literal(String name, MocaType type, Object value)
            throws TranslationException {
        String text;
        // Null is checked before the type, so a null of any type, even one not handled below,
        // becomes NULL.
        if (value == null) {
            text = "NULL";
        }
        else if (type == MocaType.STRING || type == MocaType.STRING_REF) {
            // Single quotes are doubled, so it's becomes 'it''s'.
            text = "'" + value.toString().replace("'", "''") + "'";
        }
        else if (type == MocaType.INTEGER || type == MocaType.INTEGER_REF
                || type == MocaType.DOUBLE || type == MocaType.DOUBLE_REF) {
            text = value.toString();
        }
        else if (type == MocaType.BOOLEAN) {
            // Only Boolean.TRUE gives 1; any other value gives 0.
            text = Boolean.TRUE.equals(value) ? "1" : "0";
        }
        else if (type == MocaType.DATETIME) {
            // SimpleDateFormat uses the JVM's default time zone; the pattern has a 24-hour clock
            // with seconds, matching the format string written after it.
            text = "to_date('" + new SimpleDateFormat("yyyyMMddHHmmss").format((Date) value)
                + "', 'YYYYMMDDHH24MISS')";
        }
        else {
            throw new TranslationException("Bind variable :" + name + " of type " + type
                + " cannot be written as a literal");
        }
        SQLElement[] elements = AbstractFilterTranslator.tokenize(text);
        // The tokenizer's final element is left out. The rest is copied into a new list so the
        // caller can replace its first element without writing into the tokenizer's array.
        return new ArrayList<SQLElement>(Arrays.asList(elements).subList(0, elements.length - 1));
    }

    private final boolean _unbindAll;
}
