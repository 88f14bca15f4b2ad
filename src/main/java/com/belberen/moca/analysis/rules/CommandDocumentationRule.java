/*
 * Warns when a command definition taken from a generic command analysis context has no
 * documentation object attached; a missing object yields a WARN issue naming the command, and any
 * other case yields no issue.
 */
package com.belberen.moca.analysis.rules;

import com.belberen.moca.analysis.Issue;
import com.belberen.moca.analysis.IssueLevel;
import com.belberen.moca.analysis.RuleSet;
import com.belberen.moca.analysis.StaticAnalysisRule;
import com.belberen.moca.server.repository.Command;
import com.belberen.moca.server.repository.analysis.GenericCommandStaticAnalysisContext;
import com.belberen.moca.server.repository.docs.CommandDocumentation;

import org.springframework.stereotype.Component;

@Component
public class CommandDocumentationRule implements RuleSet {

    @StaticAnalysisRule(id = "Command Missing Documentation")
    public Issue execute(GenericCommandStaticAnalysisContext context) {
        Command mcmd = context.getCommandDefinition();
        CommandDocumentation documentation = mcmd.getDocumentation();
        // Only a null documentation object counts as missing, so a documentation object with empty
        // content still passes.
        if (documentation == null) {
            return Issue.newIssue("No documentation: " + mcmd.getName(), IssueLevel.WARN);
        }
        return Issue.noIssue();
    }

}
