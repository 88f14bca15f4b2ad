/*
 * Picks a value for a logger name from a list of prefix entries. The entry with the longest prefix
 * that matches the name wins, and the caller's default is used when the list is null or nothing
 * matches.
 */
package com.belberen.moca.server.log.filter;

import java.util.List;

public class FilterBase {
    
    protected static int checkFilterList(String name, List<ListMatch> lst, int defaultValue) {
        // loop over all filter entries, the longest entry that matches the current logger name dictates level
        if (lst != null) {
            ListMatch bestMatch = null;
            for (ListMatch match : lst) {
                String filter = match.getFilter();

                if (name.startsWith(filter)) {

                    // The first match is kept, and a later one replaces it only if strictly
                    // longer, so on equal lengths the earlier entry wins; e.g. name "com.x.y" with
                    // "com"→1 and "com.x"→2 gives 2.
                    if (bestMatch == null) {
                        bestMatch = match;
                    }
                    else if (filter.length() > bestMatch.getFilter().length()) {
                        bestMatch = match;
                    }
                }
            }
            if (bestMatch != null) {
                return bestMatch.getValue();
            }
        }
        
        return defaultValue;
    }
}
