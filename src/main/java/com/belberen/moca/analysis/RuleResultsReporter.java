package com.belberen.moca.analysis;

/**
 * Uses injection; Never created by developer
 *
 */
public interface RuleResultsReporter
{

    /**
     * Receives the complete results once all rules have been run.
     */
    public void reportResults(RuleResults res);

}
