/*
 * Flags the legacy Infinispan clustering mode. runCheck consults ClusterUtils twice. If clustering
 * is off the result is ignored; if it is on, the result is healthy unless the legacy Infinispan
 * flag is set, in which case it is unhealthy.
 */
package com.belberen.moca.health;

import com.belberen.mad.autoprobe.health.AnnotatedHealthCheck;
import com.belberen.mad.autoprobe.health.AutoHealthCheck;
import com.belberen.mad.health.HealthCheck;
import com.belberen.mad.health.HealthCheckContext;
import com.belberen.mad.health.HealthCheckResult;
import com.belberen.moca.cluster.ClusterUtils;

/**
 * Checks to verify that the cluster configuration isn't in a mode that
 * shouldn't be used in production
 */
@AutoHealthCheck(id = "Cluster Mode Check", severity = HealthCheck.Severity.SEVERE)
public class InfinispanClusterHealthCheck extends AnnotatedHealthCheck {

    public HealthCheckResult runCheck(HealthCheckContext tools) {
        if (ClusterUtils.isClusteringEnabled()) {
            if (!ClusterUtils.isLegacyInfinispanClustering()) {
                return HealthCheckResult.healthy("Infinispan mode clustering is disabled.");
            }
                else {
                       return HealthCheckResult.unhealthy("Infinispan mode clustering should not be "
                            + "used in production. This mode is known to be unstable and only"
                            + " offered as a fallback mode for testing.");
                }
        }
        // Reached only when clustering is disabled, so the mode flag is never consulted in that
        // case.
        return HealthCheckResult.ignored();
    }
}
