/*
 * Turns rule results into one HTML page written to docs/MSA.html under $LESDIR. reportResults adds
 * one accumulator per IssueLevel and sorts rules by id. For each rule that still has real issues
 * it builds a table and a contents link, and appends both to the accumulator for the level of that
 * rule's first issue. The accumulators are then joined in reverse level order and put in place of
 * the $results and $toc placeholders of a static page template.
 */
package com.belberen.moca.analysis;

import com.belberen.moca.server.ServerUtils;
import com.belberen.moca.util.MocaUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HTMLRuleReporter implements RuleResultsReporter {

    @Override
    public void reportResults(RuleResults results) {
        StringBuilder resultString = new StringBuilder();
        StringBuilder toc = new StringBuilder();
        // One accumulator per level, added in enum declaration order NONE, INFO, WARN, ERROR;
        // processIssues finds its target by level, so a level with no accumulator would lose its
        // tables.
        for (IssueLevel level : IssueLevel.values()) {
            issueResults.add(new IssueStruct(new StringBuilder(), new StringBuilder(), level));
        }

        Map<IdentifiedRule, Collection<Issue>> rulesAndIssues = results.getIssues();
        // The TreeMap orders rules by id so tables within a level appear alphabetically; rules
        // sharing an id collapse to one key, and putAll keeps the value put last.
        Map<IdentifiedRule, Collection<Issue>> sortedRulesAndIssues = new TreeMap<>(new RuleNameComparator());
        sortedRulesAndIssues.putAll(rulesAndIssues);
        for (Map.Entry<IdentifiedRule, Collection<Issue>> ruleResults : sortedRulesAndIssues.entrySet()) {
            processIssues(ruleResults.getKey(), ruleResults.getValue());
        }
        
        // Walking the list backwards emits sections in reverse declaration order, so ERROR tables
        // and links come first, then WARN, INFO and NONE.
        for (int i = issueResults.size()-1; i > -1; i--) {
            IssueStruct struct = issueResults.get(i);
            resultString.append(struct.issue);
            toc.append(struct.tocTag);
        }
        
        String finalHTMLString = HTMLTemplate.replace("$results", resultString.toString());
        finalHTMLString = finalHTMLString.replace("$toc", toc.toString());
        
        // Output lands in docs/MSA.html under the expanded $LESDIR, overwriting any earlier report
        // at that path.
        File newHtmlFile = new File(lesDir + File.separator + "docs" + File.separator + "MSA.html");
        
        try {
            FileUtils.writeStringToFile(newHtmlFile, finalHTMLString);
            _logger.info("Output saved to " + lesDir + File.separator + "docs" + File.separator + "MSA.html");
        } catch (IOException e) {
            // A write failure is only logged; the method returns normally, so callers cannot tell
            // the report was not produced.
            _logger.error("Could not produce file!" + e.getMessage());
        }
    }
    
    private void processIssues(IdentifiedRule rule, Collection<Issue> issues) {
        // Don't want to display if the issue is "no issue" obviously.
        issues.remove(Issue.noIssue());
        // Collection.remove takes out one element equal to noIssue, that is level NONE with an
        // empty message; a rule left empty afterwards gets no table and no contents entry.
        if (issues.size() > 0) {
            IssueStruct struct;
            //build strings
            struct = makeHTMLTableContent(rule, issues);
            // The rule's whole block goes to the accumulator whose level matches that of its first
            // issue.
            for (IssueStruct entry : issueResults) {
                if (entry.level.equals(struct.level)) {
                    entry.add(struct);
                }
            }
        }
    }
    
    private IssueStruct makeHTMLTableContent(IdentifiedRule rule, Collection<Issue> issues) {
        StringBuilder toc = new StringBuilder();
        // The whole rule is filed under the level of the first issue the iterator returns;
        // processIssues only calls this with a non-empty collection, since next would otherwise
        // throw.
        IssueLevel level = issues.iterator().next().getIssueLevel();

        // issues.hashCode() is the shared anchor: the link's href points at the table id set
        // below, e.g. a rule X with three WARN issues yields a link reading [WARN] Found 3 issues
        // from rule: X.
        toc.append("<li><a href ='#" + issues.hashCode() + "' >[" + level + "] Found " + issues.size() + " issues from rule: " + rule.getId() + "</a></li>\n");
        
        StringBuilder tableString = new StringBuilder();
        tableString.append(new StringBuilder()
                .append("<div><table id ='")
                .append(issues.hashCode())
                .append("'><th>[")
                .append(level)
                .append("]")
                .append("Found ")
                .append(issues.size())
                .append(" issues from rule: ")
                .append(rule.getId())
                .append("</th>\n")
                .toString());
        for (Issue issue : issues) {
            // Each cell's id is the level name, which the #ERROR, #WARN and #INFO style rules
            // colour; NONE has no style rule.
            tableString.append("<tr><td id =" + level + ">" + issue.getMessage() + "<td></tr>\n");
        }
        tableString.append("</table></div>\n");
        
        return new IssueStruct(tableString, toc, level);
    }
    
    // Orders rules alphabetically by ID (rule name)
    private static class RuleNameComparator implements Comparator<IdentifiedRule> {

        @Override
        public int compare(IdentifiedRule i1, IdentifiedRule i2) {
            return i1.getId().compareTo(i2.getId());
        }
    }
    
    private static class IssueStruct {
        StringBuilder issue;
        StringBuilder tocTag;
        IssueLevel level;
        
        public IssueStruct(StringBuilder i, StringBuilder t, IssueLevel l) {
            this.issue = i;
            this.tocTag = t;
            this.level = l;
        }
        
        public void add(IssueStruct other) {
            this.issue.append(other.issue);
            this.tocTag.append(other.tocTag);
        }
    }
    
    private ArrayList<IssueStruct> issueResults = new ArrayList<HTMLRuleReporter.IssueStruct>();

    private static final Logger _logger = LogManager.getLogger();
    
    private static final String workingDir = System.getProperty("user.dir");
    
    /**
     * Expanded once at class load from the global server context; the report path depends on it.
     */
    private static final String lesDir = MocaUtils.expandEnvironmentVariables(ServerUtils.globalContext(), "$LESDIR");
    
    private static final String HTMLStyle = new StringBuilder()
                 .append("<style>\n")
                 .append("html {font-family: verdana;}\n")
                 .append("#headtable{ width: 100%; background-color: #2073BC; text-align: left;}\n")
                 .append("#heading {color: white; font-weight: bold;}\n")
                 .append("h1 {font-size:115%; font-weight: bold;}\n")
                 .append("ul {font-size: 110%;}\n")
                 .append("div {display: inline; padding: 5px;}\n")
                 .append("table {background-color: WhiteSmoke; border: 1px solid;}\n")
                 .append("th {text-align: left; font-size: 105%; background-color: LightGrey;font-weight: bold;}\n")
                 .append("#ERROR {color: red;}\n")
                 .append("#WARN {color: DarkOrange;}\n")
                 .append("#INFO {color: green;}\n")
                 .append("#copyright { font-family: arial;font-size: 10pt;text-align: center;color: #008800; width: 100%;}\n")
                 .append("</style>\n")
                 .toString();

    /**
     * Built after HTMLStyle and workingDir because static fields initialise in textual order;
     * moving it above them would embed the text null in place of the style or the image path.
     */
    private static final String HTMLTemplate = 
                 new StringBuilder()
                 .append("<!DOCTYPE html ><html>\n")
                 .append(HTMLStyle)
                 .append("<table id = 'headtable'>\n")
                 .append("<tr>\n")
                 .append("<td id ='heading' valign ='bottom'>MOCA Component Static Analysis</td>\n")
                 .append("<td><img align='right' border='0' width='81'height='51' alt='Example Corp' src='"+workingDir+File.separator+"docs"+File.separator+"gif"+File.separator+"jda.png'/></td>\n")
                 .append("</tr>\n")
                 .append("</table>\n")
                 .append("<meta http-equiv='Content-Type' content='text/html; charset=UTF-8'>\n")
                 .append("<title>MOCA Static Analysis Results</title>\n")
                 .append("<body>\n")
                 .append("<div>")
                 .append("<section>\n")
                 .append("<h1>Results:</h1>\n")
                 .append("<ul> $toc</ul>\n")
                 .append("</section>\n")
                 .append("</div>\n")    
                 .append("<div>$results</div>\n")
                 .append("<p id='copyright'>Copyright &copy; 2002-2016 Example Corp.  All rights reserved.</p>\n")
                 .append("</body>\n")
                 .append("</html>")
                 .toString();
    
}
