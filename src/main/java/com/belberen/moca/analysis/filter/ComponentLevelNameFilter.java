/*
 * Selects commands and triggers whose component level name matches a regex, ignoring case by
 * lower-casing both the pattern and the name.
 */
package com.belberen.moca.analysis.filter;

import com.belberen.moca.server.repository.Command;
import com.belberen.moca.server.repository.Trigger;

import java.util.function.Predicate;

public class ComponentLevelNameFilter implements StaticAnalysisCommandFilter, StaticAnalysisTriggerFilter
{
    private final String _regex;

    public ComponentLevelNameFilter(String regex)
    {
        _regex = regex.toLowerCase();
    }

    @Override
    public Predicate<Command> getCommandPredicate()
    {
        // String.matches needs the whole name to match: "core" rejects "mcscore", while ".*core"
        // accepts it.
        return command -> command.getLevel().getName().toLowerCase().matches(_regex);
    }

    @Override
    public Predicate<Trigger> getTriggerPredicate()
    {
        return trigger -> trigger.getLevel().getName().toLowerCase().matches(_regex);
    }
}
