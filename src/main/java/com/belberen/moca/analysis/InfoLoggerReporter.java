/*
 * Logs rule results at info level between start and end banners, with one count line for each rule
 * that still has issues, followed by each of its issues.
 */
package com.belberen.moca.analysis;

import java.util.Collection;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class InfoLoggerReporter implements RuleResultsReporter {

    @Override
    public void reportResults(RuleResults ruleResults) {
        Map<IdentifiedRule, Collection<Issue>> rulesAndIssues = ruleResults.getIssues();
        _logger.info("------------------------- Start Rules Result ------------------------- ");
        for (Map.Entry<IdentifiedRule, Collection<Issue>> results : rulesAndIssues.entrySet()) {
            Collection<Issue> issues = results.getValue();
            /* Don't want to display if the issue is "no issue" obviously */
            issues.remove(Issue.noIssue());
            // Rules with nothing left after removing the empty NONE issue print nothing; rule
            // order follows the map returned by getIssues.
            if (issues.size() > 0) {
                _logger.info("Found " + issues.size() + " issues from rule: " + results.getKey().getId());
                for (Issue issue : issues) {
                    // Each issue is logged through its toString, the level followed by the
                    // message, e.g. WARN some text.
                    _logger.info(issue);
                }
            }
        }
        _logger.info("------------------------- End Rules Result   ------------------------- ");
    }
    
    private final Logger _logger = LogManager.getLogger(getClass());

}
