/*
 * Judges the size of the native process pool held by the global ServerContextFactory. runCheck
 * flags a configured maximum below 10, then a peak above 90% of the maximum. It returns on the
 * first failure and otherwise reports the peak and the maximum.
 */
package com.belberen.moca.health;

import com.belberen.mad.autoprobe.health.AnnotatedHealthCheck;
import com.belberen.mad.autoprobe.health.AutoHealthCheck;
import com.belberen.mad.health.HealthCheck;
import com.belberen.mad.health.HealthCheckContext;
import com.belberen.mad.health.HealthCheckResult;
import com.belberen.moca.server.ServerContextFactory;
import com.belberen.moca.server.ServerUtils;
import com.belberen.moca.server.legacy.NativeProcessPool;

/**
 * Health check to see if the native process pool is sized appropriately
 */
@AutoHealthCheck(id = "Native Process Pool Check", severity = HealthCheck.Severity.WARN)
public class NativeProcessPoolHealthCheck extends AnnotatedHealthCheck {

    public HealthCheckResult runCheck(HealthCheckContext tools) {
        ServerContextFactory factory =
                ServerUtils.globalAttribute(ServerContextFactory.class);
        NativeProcessPool pool = factory.getNativePool();
        int maxConnections = pool.getMaximumSize();
        int peakConnections = pool.getPeakSize();
        // The minimum-size rule comes first, so a maximum of 8 is reported for its size even when
        // the peak would also exceed the 90% limit.
        if (maxConnections < 10) {
            return HealthCheckResult.unhealthy("The maxium number of native "
                    + "processes in the native process pool is less than 10. "
                    + "The maximum number of processes should be large enough "
                    + "to handle spikes of activity. Please increase the "
                    + "server.max-pool-size setting to at least 10.");
        }
        
        // Need to make sure that the peak connections don't exceed 90% of the
        // total
        if (peakConnections > 0.9 * maxConnections) {
            return HealthCheckResult.unhealthy("The peak number of native "
                    + "processes in the native process pool is greater than 90% of "
                    + "maximum number of native processes. The maximum number of "
                    + "processes should be large enough to handle spikes of "
                    + "activity. It is recommended to increase the "
                    + "server.max-pool-size setting.");
        }
        
        // Reached only when peak ≤ 0.9 × max in double arithmetic. A maximum of 30 gives a limit
        // of 27.0, so a peak of 27 is healthy and 28 is not.
        return HealthCheckResult.healthy("Native process pool peak is " 
                + peakConnections + " of " + maxConnections + " configured "
                + "maximum native processes.");
    }
}
