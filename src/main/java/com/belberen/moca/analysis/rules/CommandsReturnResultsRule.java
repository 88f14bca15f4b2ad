/*
 * Warns when a command has documentation that declares no return rows; a command with no
 * documentation at all passes this check.
 */
package com.belberen.moca.analysis.rules;

import com.belberen.moca.analysis.Issue;
import com.belberen.moca.analysis.IssueLevel;
import com.belberen.moca.analysis.RuleSet;
import com.belberen.moca.analysis.StaticAnalysisRule;
import com.belberen.moca.server.repository.Command;

import org.springframework.stereotype.Component;

@Component
public class CommandsReturnResultsRule implements RuleSet {

    @StaticAnalysisRule(id = "Command Missing Return Results")
    public Issue execute(Command command) {
        // Documentation is tested for null first, so getReturnRows is only called on an existing
        // object.
        if ((command.getDocumentation() != null) && (command.getDocumentation().getReturnRows() == null)) {
            return Issue.newIssue("No return rows: " + command.getName(), IssueLevel.WARN);
        }
        return Issue.noIssue();
    }

}
