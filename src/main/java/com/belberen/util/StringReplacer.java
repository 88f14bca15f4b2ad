package com.belberen.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replaces the references a pattern finds in a string with the values a
 * {@link ReplacementStrategy} looks up. The name of a reference is the first non-null group of
 * the pattern. References the strategy does not know (null) are left as they are.
 */
public class StringReplacer {

    /**
     * Looks up the value of a reference.
     */
    public interface ReplacementStrategy {
        /**
         * @return the value for the name, or null if it is unknown
         */
        String lookup(String key);
    }

    public StringReplacer(Pattern pattern, ReplacementStrategy strategy) {
        _pattern = pattern;
        _strategy = strategy;
    }

    public String translate(String text) {
        if (text == null) {
            return null;
        }
        Matcher m = _pattern.matcher(text);
        // StringBuffer is what appendReplacement takes here.
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String name = null;
            // Takes the first group that matched. For VarStringReplacer, group 1 holds the ${...}
            // form and group 2 the bare form.
            for (int i = 1; name == null && i <= m.groupCount(); i++) {
                name = m.group(i);
            }
            // If the pattern has no groups, the name stays null and the match is kept as written.
            String value = name == null ? null : _strategy.lookup(name);
            // quoteReplacement makes '$' and '\' in the value or the kept match literal text, not
            // group references.
            m.appendReplacement(out, Matcher.quoteReplacement(value != null ? value : m.group()));
        }
        m.appendTail(out);
        return out.toString();
    }

    private final Pattern _pattern;
    private final ReplacementStrategy _strategy;
}
