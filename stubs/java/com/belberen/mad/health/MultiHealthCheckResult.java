// Stand-in for the monitoring library MAD (a separate product), kept in stubs/.
package com.belberen.mad.health;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Result of a check made of named sub-checks. Its status is UNHEALTHY when a sub-result is,
 * else HEALTHY when one is, else IGNORED.
 */
public class MultiHealthCheckResult extends HealthCheckResult {
    private final Map<String, HealthCheckResult> _results;

    public MultiHealthCheckResult(Map<String, HealthCheckResult> results) {
        super(status(results), count(results, Status.UNHEALTHY) + " of " + results.size()
                + " sub-checks unhealthy.");
        _results = Collections.unmodifiableMap(new LinkedHashMap<>(results));
    }

    /**
     * Sub-results by sub-check name, in the order given.
     */
    public Map<String, HealthCheckResult> getResults() {
        return _results;
    }

    private static Status status(Map<String, HealthCheckResult> results) {
        return count(results, Status.UNHEALTHY) > 0 ? Status.UNHEALTHY
                : count(results, Status.HEALTHY) > 0 ? Status.HEALTHY : Status.IGNORED;
    }

    private static long count(Map<String, HealthCheckResult> results, Status status) {
        return results.values().stream().filter(r -> r.getStatus() == status).count();
    }
}
