// Stand-in for the monitoring library MAD (a separate product), kept in stubs/.
package com.belberen.mad.client;

import com.belberen.mad.autoprobe.health.AutoHealthCheck;
import com.belberen.mad.health.HealthCheck;
import com.belberen.mad.health.HealthCheckContextProvider;
import com.belberen.mad.health.HealthCheckReport;
import com.belberen.mad.health.HealthCheckResult;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.springframework.util.ClassUtils;

/**
 * The health checks of the process: on first use it finds the concrete classes annotated
 * {@link AutoHealthCheck} under {@value #SCAN_PACKAGE} and registers one instance of each by id
 * (ids sorted). A run gives each check the context its provider makes; a check that throws is
 * reported unhealthy.
 */
public class MadHealthCheckRegistry {
    static final String SCAN_PACKAGE = "com.belberen";

    private final HealthCheckContextProvider<?> _provider;
    private Map<String, HealthCheck> _checks;

    MadHealthCheckRegistry(HealthCheckContextProvider<?> provider) {
        _provider = provider;
    }

    /**
     * Registered checks by id.
     */
    public synchronized Map<String, HealthCheck> getChecks() {
        if (_checks == null) {
            _checks = find();
        }
        return Collections.unmodifiableMap(_checks);
    }

    public HealthCheckReport runAllChecks() {
        return runChecks(check -> true);
    }

    public HealthCheckReport runChecks(Collection<String> ids) {
        return runChecks(check -> ids.contains(check.getId()));
    }

    public HealthCheckReport runChecks(Predicate<HealthCheck> filter) {
        Date date = new Date();
        Map<HealthCheck, HealthCheckResult> results = new LinkedHashMap<>();
        for (HealthCheck check : getChecks().values()) {
            if (filter.test(check)) {
                results.put(check, run(check));
            }
        }
        return new HealthCheckReport(results, date);
    }

    private HealthCheckResult run(HealthCheck check) {
        try {
            return check.runCheck(_provider.provide(check));
        }
        catch (Exception e) {
            return HealthCheckResult.unhealthy("Health check [" + check.getId() + "] failed: " + e);
        }
    }

    private static Map<String, HealthCheck> find() {
        ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
        scanner.addIncludeFilter(new AnnotationTypeFilter(AutoHealthCheck.class));
        Map<String, HealthCheck> checks = new TreeMap<>();
        for (BeanDefinition definition : scanner.findCandidateComponents(SCAN_PACKAGE)) {
            try {
                HealthCheck check = (HealthCheck) ClassUtils.forName(definition.getBeanClassName(),
                        ClassUtils.getDefaultClassLoader()).newInstance();
                checks.putIfAbsent(check.getId(), check);
            }
            catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot make health check " + definition.getBeanClassName(), e);
            }
        }
        return checks;
    }
}
