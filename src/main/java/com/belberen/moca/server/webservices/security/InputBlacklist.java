/*
 * Stores forbidden argument strings in lowercase at construction and answers lookups regardless of
 * case by lowercasing each query before checking the set.
 */
package com.belberen.moca.server.webservices.security;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * A set of input arguments which are not permitted. Matching is
 * case-insensitive.
 */
public class InputBlacklist {
    private final Set<String> blacklistedArguments;

    public InputBlacklist(Collection<String> arguments) {
        Set<String> tempArgs = new HashSet<String>();
        for(String s: arguments) {
            tempArgs.add(s.toLowerCase());
        }
        blacklistedArguments = Collections.unmodifiableSet(tempArgs);
    }
    
    public boolean isBlacklisted(String argument) {
        // A null argument throws here; "DROP" matches a stored "drop" because both sides end up
        // lowercase.
        return blacklistedArguments.contains(argument.toLowerCase());
    }
}
