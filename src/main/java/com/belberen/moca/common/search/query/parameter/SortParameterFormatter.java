package com.belberen.moca.common.search.query.parameter;

import java.util.List;
import java.util.Locale;

/**
 * Transforms an ordered set of {@link SortParameter}s into a string, that can
 * be appended to a SQL query.
 */
public class SortParameterFormatter {

    /**
     * @throws IllegalArgumentException if the sort parameters list is null      
     */
    public static String format(List<SortParameter> sortParameterList) {
        if (sortParameterList == null) {
            throw new IllegalArgumentException("Invalid sort parameters list ["
                    + sortParameterList + "]");
        }
        // Entries are joined with ", " in list order, so an empty list yields an empty string;
        // e.g. fields name ASC then id DESC give "name ASC, id DESC".
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < sortParameterList.size(); i++) {
            if (i > 0) {
                b.append(", ");
            }
            // ENGLISH keeps the upper-casing of the direction independent of the default locale.
            b.append(sortParameterList.get(i).getField()).append(" ")
                    .append(sortParameterList.get(i).getDirection()
                            .toString().toUpperCase(Locale.ENGLISH));
        }
        return b.toString();
    }
}
