/*
 * Selects commands and triggers whose own name matches a regex, ignoring case. Both sides are
 * lower-cased, and matches() needs the whole name to fit the pattern.
 */
package com.belberen.moca.analysis.filter;

import com.belberen.moca.server.repository.Command;
import com.belberen.moca.server.repository.Trigger;

import java.util.function.Predicate;

public class NameFilter implements StaticAnalysisCommandFilter, StaticAnalysisTriggerFilter
{
    private final String _regex;

    public NameFilter(String regex)
    {
        _regex = regex.toLowerCase();
    }

    @Override
    public Predicate<Command> getCommandPredicate()
    {
        return command -> command.getName().toLowerCase().matches(_regex);
    }

    @Override
    public Predicate<Trigger> getTriggerPredicate()
    {
        return trigger -> trigger.getName().toLowerCase().matches(_regex);
    }
}
