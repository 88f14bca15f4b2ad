// Stand-in for the monitoring library MAD (a separate product), kept in stubs/.
package com.belberen.mad.client.reporting;

import com.belberen.mad.client.MadFactory;
import com.belberen.mad.client.MadName;
import com.belberen.mad.client.Probe;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs a reporter on a daemon thread: each probe registered in the factory is written when first
 * seen and then every report interval of its own; purging runs on the reporter's purge period.
 */
public class ReporterScheduler {
    private static final Logger _logger = Logger.getLogger(ReporterScheduler.class.getName());

    private final MadFactory _factory;
    private final CsvReporter _reporter;
    private final Map<MadName, Long> _lastReports = new ConcurrentHashMap<>();
    private ScheduledExecutorService _executor;

    private ReporterScheduler(MadFactory factory, CsvReporter reporter) {
        _factory = factory;
        _reporter = reporter;
    }

    public static Builder builder(MadFactory factory, CsvReporter reporter) {
        return new Builder(factory, reporter);
    }

    public synchronized void start() {
        if (_executor != null) {
            return;
        }
        _executor = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "mad-reporter");
            thread.setDaemon(true);
            return thread;
        });
        _executor.scheduleWithFixedDelay(this::report, 0, 1, TimeUnit.SECONDS);
        if (_reporter._purgePeriod > 0) {
            _executor.scheduleAtFixedRate(this::purge, _reporter._purgeDelay, _reporter._purgePeriod,
                    TimeUnit.MILLISECONDS);
        }
    }

    public synchronized void stop() {
        if (_executor != null) {
            _executor.shutdown();
            _executor = null;
        }
    }

    void report() {
        long now = System.currentTimeMillis();
        for (Map.Entry<MadName, Probe> entry : _factory.getProbes().entrySet()) {
            Long last = _lastReports.get(entry.getKey());
            if (last == null || now - last >= entry.getValue().getReportInterval() * 1000L) {
                _lastReports.put(entry.getKey(), now);
                try {
                    _reporter.report(entry.getKey(), entry.getValue(), now);
                }
                catch (Exception e) {
                    _logger.log(Level.WARNING, "Cannot report probe " + entry.getKey(), e);
                }
            }
        }
    }

    private void purge() {
        try {
            _reporter.purge(System.currentTimeMillis());
        }
        catch (Exception e) {
            _logger.log(Level.WARNING, "Cannot purge probe data", e);
        }
    }

    public static class Builder {
        private final MadFactory _factory;
        private final CsvReporter _reporter;

        Builder(MadFactory factory, CsvReporter reporter) {
            _factory = factory;
            _reporter = reporter;
        }

        public ReporterScheduler build() {
            return new ReporterScheduler(_factory, _reporter);
        }
    }
}
