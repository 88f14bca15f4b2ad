/*
 * Raises ERROR issues for commands and triggers whose component level has no product, through two
 * overloads of one method name that differ only in parameter type.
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
public class MissingProductComponentLevelRule implements RuleSet {

    @StaticAnalysisRule(id = "Command Missing Product")
    public Issue checkComponentProduct(Command command) {
        // Only the product is tested for null, so getLevel must return a non-null level here.
        if (command.getLevel().getProduct() == null) {
            // The command is joined to the message by string concatenation, so its text comes from
            // the object's toString.
            return Issue.newIssue("Command's Component Level is missing a product: " + command, IssueLevel.ERROR);
        }
        return Issue.noIssue();
    }

    @StaticAnalysisRule(id = "Trigger Missing Product")
    public Issue checkComponentProduct(Trigger trigger) {
        if (trigger.getLevel().getProduct() == null) {
            return Issue.newIssue("Trigger's Component Level is missing a product: " + trigger, IssueLevel.ERROR);
        }
        return Issue.noIssue();
    }

}
