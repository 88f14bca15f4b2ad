/*
 * Reports INFO issues for commands and triggers whose names contain uppercase letters. Two execute
 * overloads apply the same test, and each reports a failing name after the shared message prefix.
 */
package com.belberen.moca.analysis.rules;

import com.belberen.moca.analysis.Issue;
import com.belberen.moca.analysis.IssueLevel;
import com.belberen.moca.analysis.RuleSet;
import com.belberen.moca.analysis.StaticAnalysisRule;
import com.belberen.moca.server.repository.Command;
import com.belberen.moca.server.repository.Trigger;

import org.springframework.stereotype.Component;

@Component
public class LowerCaseNameRule implements RuleSet {

    private static final String message = "Please lower case name: ";

    @StaticAnalysisRule(id = "Command Name Contains Uppercase Letters")
    public Issue execute(Command object) {
        String name = object.getName();
        // The name is compared with its default-locale lowercase form; for example, "List Orders"
        // becomes "list orders", differs, and is reported, while "list orders" passes unchanged.
        if (!name.toLowerCase().equals(name)) {
            return Issue.newIssue(message + name, IssueLevel.INFO);
        }
        return Issue.noIssue();
    }

    @StaticAnalysisRule(id = "Trigger Name Contains Uppercase Letters")
    public Issue execute(Trigger object) {
        String name = object.getName();
        if (!name.toLowerCase().equals(name)) {
            return Issue.newIssue(message + name, IssueLevel.INFO);
        }
        return Issue.noIssue();
    }

}
