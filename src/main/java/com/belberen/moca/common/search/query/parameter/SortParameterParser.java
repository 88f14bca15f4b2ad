/*
 * Parses one sort token into a SortParameter: a leading '+' gives ascending order, while a leading
 * '-' or no sign gives descending, and any sign is stripped from the field name.
 */
package com.belberen.moca.common.search.query.parameter;

/**
 * Parser for sort parameters in strings.
 *
 */
public class SortParameterParser {

    public static SortParameter parse(String s) throws IllegalArgumentException {
        if (s == null || s.isEmpty()) {
            throw new IllegalArgumentException("Invalid sort parameter string ["
                    + s + "]");
        }
        char first = s.charAt(0);
        // Descending is the default, so an unsigned token such as "date" sorts like "-date", and
        // "+date" yields field "date" ascending.
        SortParameter.SortDirection direction = SortParameter.SortDirection.DESC;
        String name = s;
        if (first == '+') {
            direction = SortParameter.SortDirection.ASC;
            name = s.substring(1, s.length());
        } else if (first == '-') {
            name = s.substring(1, s.length());
        }

        return new SortParameter(name, direction);
    }
}
