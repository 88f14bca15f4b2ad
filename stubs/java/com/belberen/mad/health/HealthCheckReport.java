// Stand-in for the monitoring library MAD (a separate product), kept in stubs/.
package com.belberen.mad.health;

import java.util.Date;
import java.util.Map;

/**
 * Results of one run of health checks, with the time of the run.
 */
public class HealthCheckReport {
    private final Map<HealthCheck, HealthCheckResult> _results;
    private final Date _date;

    public HealthCheckReport(Map<HealthCheck, HealthCheckResult> results, Date date) {
        _results = results;
        _date = date;
    }

    public Map<HealthCheck, HealthCheckResult> getResults() {
        return _results;
    }

    public Date getDate() {
        return _date;
    }
}
