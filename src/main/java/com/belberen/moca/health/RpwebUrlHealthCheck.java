package com.belberen.moca.health;

import com.belberen.mad.autoprobe.health.AutoHealthCheck;
import com.belberen.mad.health.HealthCheck;
import com.belberen.mad.health.HealthCheckResult;
import com.belberen.moca.mad.health.MocaBasedHealthCheck;
import com.belberen.moca.mad.health.MocaHealthCheckContext;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * This health check will make sure that the server.rpweb-url registry key is
 * set.  This helps for integrating REFS with MOCA.  Note we are only going to
 * run this health check on a system that has a REFS product installed.
 * 
 */
@AutoHealthCheck(id = "REFS URL Registry Check", severity = HealthCheck.Severity.WARN)
public class RpwebUrlHealthCheck extends MocaBasedHealthCheck {

    @Override
    public HealthCheckResult runCheck(MocaHealthCheckContext tools)
     {
        // Runs only when a REFS product is listed as installed; otherwise the check is ignored.
        if (findRefsProds(tools)) {
            String url = tools.getGlobalContext().getConfigurationElement(
                    "server.rpweb-url");
            // An empty value is treated the same as an unset one.
            if ((url == null) || url.isEmpty()) {
                return HealthCheckResult.unhealthy("The server.rpweb-url is not set. "
                        + "This can cause problems when integrating REFS and MOCA.");
            }
            else {
                return HealthCheckResult.healthy("The server.rpweb-url registry "
                        + "key is set. Having this set helps REFS function properly.");
            }
        }
        return HealthCheckResult.ignored();
    }
    
    /**
     * installed-products is split on bare commas with no trimming, so "EMS, LM" yields " LM",
     * which does not match. Matching is exact and case-sensitive. A null list means no REFS
     * product is installed.
     */
    public boolean findRefsProds(MocaHealthCheckContext tools) {
        String prods = tools.getGlobalContext().getConfigurationElement(
                "installer.installed-products");
        if (prods != null) {
            List<String> prodsList = Arrays.asList(prods.split(","));
            return !Collections.disjoint(prodsList, refsProds);
        }
        return false;
    }
    
    List<String> refsProds = Arrays.asList(new String[] { "EMS", "LM", "WMD", "REPORTING" });

}
