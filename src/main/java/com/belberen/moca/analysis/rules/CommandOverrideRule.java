/*
 * Warns when a locally defined command has later entries under the same name in the repository's
 * command list and its syntax does not override them. The name is trimmed and lower-cased before
 * the lookup, and the command's position in that list decides whether anything follows it. A
 * reference with the same verb-noun clause that is marked as an override clears the warning, and
 * so does a caret before the name in the raw syntax.
 */
package com.belberen.moca.analysis.rules;

import com.belberen.moca.analysis.Issue;
import com.belberen.moca.analysis.IssueLevel;
import com.belberen.moca.analysis.RuleSet;
import com.belberen.moca.analysis.StaticAnalysisRule;
import com.belberen.moca.server.parse.CommandReference;
import com.belberen.moca.server.repository.Command;
import com.belberen.moca.server.repository.LocalSyntaxCommand;
import com.belberen.moca.server.repository.analysis.LocalSyntaxStaticAnalysisContext;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.springframework.stereotype.Component;

@Component
public class CommandOverrideRule implements RuleSet {

    @StaticAnalysisRule(id = "Unsafe Command Override")
    public Issue execute(LocalSyntaxStaticAnalysisContext context) {
        LocalSyntaxCommand commandDefinition =
                (LocalSyntaxCommand)context.getCommandDefinition();
        if (commandDefinition == null) {
            return Issue.noIssue();
        }
        // The English locale keeps case folding independent of the default locale, so this name
        // matches the reference clauses, which are normalised the same way below.
        String name = commandDefinition.getName().trim().toLowerCase(Locale.ENGLISH);
        List<Command> commands = context
            .getCommandRepository().getCommandByName(name);
        // Find this command in the list
        int pos = commands.indexOf(commandDefinition);
        // The definition must appear in the list fetched by its own name; if it does not, the
        // repository and context disagree, and an exception is raised instead of an issue.
        if (pos == -1) {
            throw new IllegalStateException(
                    "Repo does not contain the given command.");
        }
        // If this is the last command then just give up
        if (pos == commands.size() - 1) {
            return Issue.noIssue();
        }
        // Check references for an override entry that matches our name
        Collection<CommandReference> commandReferences = context.getCommandReferences();
        for (CommandReference ref : commandReferences) {
            if (name.equals(ref.getVerbNounClause().trim().toLowerCase(Locale.ENGLISH)) && ref.isOverride()) {
                return Issue.noIssue();
            }
        }
        // This is a plain substring test: "^" followed by the name anywhere in the raw syntax
        // counts, including as the start of a longer name.
        if (context.getRawSyntax().contains("^" + name))  {
            return Issue.noIssue();
        }
        return Issue.newIssue("Command [" + name + "] references itself without an override.", IssueLevel.WARN);
    }

}
