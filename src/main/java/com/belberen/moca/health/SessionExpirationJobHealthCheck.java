/*
 * Confirms that the EXPIRE-DB-SESSIONS job exists and is enabled when user authentication
 * persistence uses infinispan. runCheck reads the provider setting, runs a list jobs command
 * through the MOCA context, and judges the enabled column of the first returned row.
 */
package com.belberen.moca.health;

import com.belberen.mad.autoprobe.health.AutoHealthCheck;
import com.belberen.mad.health.HealthCheck;
import com.belberen.mad.health.HealthCheckResult;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.mad.health.MocaBasedHealthCheck;
import com.belberen.moca.mad.health.MocaHealthCheckContext;

/**
 * Verifies that the user session infinispan cache has an expiration job active
 */
@AutoHealthCheck(id = "Session Expiration Job Enabled", severity = HealthCheck.Severity.WARN)
public class SessionExpirationJobHealthCheck extends MocaBasedHealthCheck {

    @Override
    public HealthCheckResult runCheck(MocaHealthCheckContext tools)
            throws MocaException {

        // An unset provider defaults to "infinispan", so the job check runs unless another
        // provider is configured. The comparison ignores case.
        String authMode = tools
                .getGlobalContext()
                .getConfigurationElement("server.user-auth-persistence-provider",
                        "infinispan");
        if (!"infinispan".equalsIgnoreCase(authMode)) {
            return HealthCheckResult.ignored();
        }

        MocaResults res = tools.getMocaContext().executeCommand(
                "list jobs where job_id = 'EXPIRE-DB-SESSIONS' catch(-1403)");
        // An empty result means the job row is missing, which is reported apart from a disabled
        // job.
        if (!res.hasNext()) {
            return HealthCheckResult.unhealthy("The EXPIRE-DB-SESSIONS job could "
                    + "not be found. This job should always exist and be enabled "
                    + "to make sure that sessions get expired. \n\n"
                    + "Please reload the base MOCA data to fix this issue.");
        }
        // Only the first row is examined, and its enabled column alone decides the outcome.
        res.next();
        if (res.getBoolean("enabled")) {
            return HealthCheckResult.healthy("The EXPIRE-DB-SESSIONS job is currently "
                    + "enabled. This job makes sure that sessions get expired.");
        }
        else {
            return HealthCheckResult.unhealthy("The EXPIRE-DB-SESSIONS jobs is "
                    + "currently disabled. This job should always be "
                    + "enabled to make sure that sessions get expired.");
        }
    }
}
