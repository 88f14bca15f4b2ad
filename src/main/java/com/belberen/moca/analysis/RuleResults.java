/*
 * Collects issues grouped by the rule that raised them, ignoring null issues. Each rule's issues
 * sit in a TreeSet, so they are sorted and deduplicated by Issue's natural ordering.
 */
package com.belberen.moca.analysis;

import java.util.Collection;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

public class RuleResults
{

    public void addIssue(IdentifiedRule ruleId, Issue issue)
    {
        if (issue != null)
        {
            if (_issues.get(ruleId) == null)
            {
                Collection<Issue> set = new TreeSet<>();
                set.add(issue);
                _issues.put(ruleId, set);
            }
            else
            {
                _issues.get(ruleId).add(issue);
            }
        }
    }

    /**
     * @return the _issues
     */
    public Map<IdentifiedRule, Collection<Issue>> getIssues()
    {
        return _issues;
    }

    /**
     * Keyed by rule; a rule with no issues has no entry at all.
     */
    private Map<IdentifiedRule, Collection<Issue>> _issues = new ConcurrentHashMap<>();
}
