/*
 * Runs the analysis rules over the command repository, then checks the issues found for three
 * rules by their ids and that the reporters' HTML output contains the expected warning.
 */
package com.belberen.moca.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belberen.moca.server.ServerUtils;
import com.belberen.moca.server.repository.CommandRepository;
import com.belberen.moca.server.repository.file.Mbuild;
import com.belberen.moca.util.MocaUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.Test;

/**
 * The rules of analysis.xml run over the shipped command repository (server.prod-dirs of the
 * registry that MOCA_REGISTRY names) and the reporters write what they found.
 */
public class MocaRuleRunnerTest {

    @Test
    public void rulesRunOverTheShippedRepository() throws Exception {
        CommandRepository repo = Mbuild.getCommandRepository();
        MocaRuleRunner runner = new MocaRuleRunner(2, 60);
        RuleResults res = runner.processRepo(Utils.getRules(), repo, Utils.getCommandFilters(),
            Utils.getTriggerFilters());
        runner.cleanup();

        Map<String, Collection<Issue>> byRule = new HashMap<String, Collection<Issue>>();
        // Issues are keyed by rule object; rekeying by rule id lets the checks below name rules by
        // their ids.
        res.getIssues().forEach((rule, issues) -> byRule.put(rule.getId(), issues));
        assertTrue(byRule.get("Command Missing Return Results").contains(
            Issue.newIssue("No return rows: query data storage", IssueLevel.WARN)));
        // A rule with nothing to report yields only the no-issue marker, so the set of its issues
        // must equal that single element.
        assertEquals(Collections.singleton(Issue.noIssue()),
            new HashSet<Issue>(byRule.get("Unsafe Command Override")));
        assertEquals(Collections.singleton(Issue.noIssue()),
            new HashSet<Issue>(byRule.get("Command Missing Product")));

        // displayResults writes the reports; the HTML one is then read from docs/MSA.html under
        // the expanded LESDIR and must contain the warning.
        Utils.displayResults(res);
        File html = new File(MocaUtils.expandEnvironmentVariables(ServerUtils.globalContext(),
            "$LESDIR"), "docs/MSA.html");
        assertTrue(new String(Files.readAllBytes(html.toPath()), "UTF-8")
            .contains("No return rows: query data storage"));
    }
}
