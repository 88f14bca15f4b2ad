/*
 * Parses the command-line options, then either prints usage and exits or runs a full analysis. A
 * run sets up a daemon server context, builds name, library and product filters from the options,
 * and runs every configured rule over the command repository. The rule runner uses a worker count
 * and a per-rule timeout, and its results go to each configured reporter before the process exits.
 * The server context must exist before the repository is loaded, because loading initializes each
 * component level against it.
 */
package com.belberen.moca.analysis;

import com.belberen.moca.analysis.filter.MocaComboFilter;
import com.belberen.moca.server.ServerUtils;
import com.belberen.moca.server.SystemConfigurationException;
import com.belberen.moca.util.AppUtils;
import com.belberen.moca.util.Options;
import com.belberen.moca.util.OptionsException;

public class MocaRuleRunnerMain
{
    public static void main(String[] args) throws SystemConfigurationException
    {
        System.out.print(AppUtils.getVersionBanner("MOCA Static Analysis"));
        Options options = null;
        try
        {
            // A parse failure leaves options null, which the check below treats the same as a help
            // request.
            options = Options.parse("s:t:n:l:p:h", args);
        }
        catch (OptionsException e)
        {
            //Fall through to print usage
        }
        
        // Both a failed parse and -h print the usage text and exit with status 0, so no analysis
        // runs.
        if (options == null || options.isSet('h'))
        {
            System.out.println("\t Options:");
            System.out.println("\t\t -h \t\t help");
            System.out.println("\t\t -s <size> \t number of threads for processing rules; default is 10 threads");
            System.out.println("\t\t -t <timeout> \t number of seconds to work on a single rule before timing out; default is 600 seconds");
            System.out.println("\t\t -n <pattern> \t filter by name; regex pattern used to search a subset of commands and triggers");
            System.out.println("\t\t -l <library> \t filter by library; regex pattern used to search a subset of component libraries");
            System.out.println("\t\t -p <product> \t filter by product; comma separated list of products");
            System.exit(0);
        }
        
        // Must run before Utils.getCommandRepository, which initializes levels against the current
        // server context.
        ServerUtils.setupDaemonContext("MocaRuleRunner", true, true);
        
        MocaComboFilter.MocaComboFilterBuilder builder = new MocaComboFilter.MocaComboFilterBuilder();
        // The builder ignores null arguments, so an option that is not given adds no filter.
        builder.setName(options.getArgument('n'));
        builder.setComponentLevel(options.getArgument('l'));
        builder.setProducts(options.getArgument('p'));
        
        MocaComboFilter comboFilter = builder.build();
        
        // With no -s or -t the runner gets 10 threads and 600 seconds; a non-numeric value makes
        // Integer.parseInt throw NumberFormatException. The predicates AND the configured filter
        // beans with the command-line filters.
        final RuleResults res = new MocaRuleRunner(
            Integer.parseInt(options.getArgument('s', "10")),
            Integer.parseInt(options.getArgument('t', "600")))
                .processRepo(
                    Utils.getRules(), 
                    Utils.getCommandRepository(), 
                    Utils.getCommandFilters(comboFilter.getCommandFilters()), 
                    Utils.getTriggerFilters(comboFilter.getTriggerFilters()));
        Utils.displayResults(res);
        
        System.exit(0);
    }
    
}
