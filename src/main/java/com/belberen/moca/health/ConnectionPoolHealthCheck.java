/*
 * Judges the size of the database connection pool from statistics read through the DB adapter of
 * the global ServerContextFactory. runCheck applies two rules in order: a floor on the maximum
 * size, then a peak-usage ratio. It returns on the first rule that fails and otherwise reports the
 * peak and the maximum.
 */
package com.belberen.moca.health;

import com.belberen.mad.autoprobe.health.AnnotatedHealthCheck;
import com.belberen.mad.autoprobe.health.AutoHealthCheck;
import com.belberen.mad.health.HealthCheck;
import com.belberen.mad.health.HealthCheckContext;
import com.belberen.mad.health.HealthCheckResult;
import com.belberen.moca.server.ServerContextFactory;
import com.belberen.moca.server.ServerUtils;
import com.belberen.moca.server.db.jdbc.ConnectionPoolStatistics;

/**
 * Health check to see if the connection pool is sized appropriately
 */
@AutoHealthCheck(id = "Database Connection Pool Check", severity = HealthCheck.Severity.WARN)
public class ConnectionPoolHealthCheck extends AnnotatedHealthCheck {

    public HealthCheckResult runCheck(HealthCheckContext tools) {
        ServerContextFactory factory =
                ServerUtils.globalAttribute(ServerContextFactory.class);
        ConnectionPoolStatistics pool =
                factory.getDBAdapter().getConnectionPoolStatistics();
        int maxConnections = pool.getMaxConnections();
        int peakConnections = pool.getPeakConnections();
        // The size rule runs first, so a pool with maximum 5 and peak 5 gets the size message, not
        // the peak message.
        if (maxConnections < 10) {
            return HealthCheckResult.unhealthy("The maxium number of "
                    + "connections in the database connection pool is less "
                    + "than 10. The maximum number of connections should be "
                    + "large enough to handle spikes of activity. Please "
                    + "increase the database.max-conn setting to at least 10.");
        }
        
        // Need to make sure that the peak connections don't exceed 90% of the
        // total
        if (peakConnections > 0.9 * maxConnections) {
            return HealthCheckResult.unhealthy("The peak number of connections "
                    + "in the database connection pool is greater than 90% of "
                    + "the maximum number of connections. The maximum number of "
                    + "connections should be large enough to handle spikes of "
                    + "activity. It is recommended to increase the "
                    + "database.max-conn setting.");
        }
        
        // Reached only when peak ≤ 0.9 × max, compared in double arithmetic. With a maximum of 20
        // the limit is 18.0, so a peak of 18 lands here while 19 is flagged above.
        return HealthCheckResult.healthy("Database connection pool peak is " 
                + peakConnections + " of " + maxConnections + " configured "
                + "maximum connections.");
    }
}
