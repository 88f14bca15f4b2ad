/*
 * Reports whether clustering is set up with the JVM's java.net.preferIPv4Stack system property.
 * runCheck first asks ClusterUtils whether clustering is enabled. Only then does the property
 * matter, and the result is healthy or unhealthy depending on its value.
 */
package com.belberen.moca.health;

import com.belberen.mad.autoprobe.health.AnnotatedHealthCheck;
import com.belberen.mad.autoprobe.health.AutoHealthCheck;
import com.belberen.mad.health.HealthCheck;
import com.belberen.mad.health.HealthCheckContext;
import com.belberen.mad.health.HealthCheckResult;
import com.belberen.moca.cluster.ClusterUtils;

/**
 * Ensures that the proper stack is used for clustering
 */
@AutoHealthCheck(id = "Clustering IPV4 Check", severity = HealthCheck.Severity.SEVERE)
public class ClusteringIpv4HealthCheck extends AnnotatedHealthCheck  {

    public HealthCheckResult runCheck(HealthCheckContext tools) {
        if (ClusterUtils.isClusteringEnabled()) {
            // Only the exact lowercase string "true" passes. An unset property (null) or a value
            // such as "TRUE" falls to the unhealthy branch.
            if ("true".equals(System.getProperty("java.net.preferIPv4Stack"))) {          
                return HealthCheckResult.healthy("The registry vmargs key includes \"-Djava.net.preferIPv4Stack=true\", which must be"
                                        + " enabled for MOCA clustering to function properly.");
                
            }          
            else {         
                return HealthCheckResult.unhealthy("To use MOCA clustering, "
                        + "\"-Djava.net.preferIPv4Stack=true\" must be specified in the registry vmargs."
                        + " Not doing so may lead to undefined behavior.");
                
            }
        }
        // Without clustering the property is irrelevant, so the check reports itself as ignored
        // rather than healthy.
        return HealthCheckResult.ignored();
    }
}
