// Stand-in for the monitoring library MAD (a separate product), kept in stubs/.
package com.belberen.mad.client;

import java.util.concurrent.TimeUnit;

/**
 * Name and units of a timer made by {@link MadFactory#newProbe(TimerConfiguration)}.
 */
public class TimerConfiguration {
    final MadName _name;
    final TimeUnit _durationUnit;
    final TimeUnit _rateUnit;
    final int _reportInterval;

    private TimerConfiguration(MadName name, TimeUnit durationUnit, TimeUnit rateUnit, int reportInterval) {
        _name = name;
        _durationUnit = durationUnit;
        _rateUnit = rateUnit;
        _reportInterval = reportInterval;
    }

    /**
     * Defaults: durations in milliseconds, rates per second, reported every minute. A builder
     * can create any number of configurations.
     */
    public static class Builder {
        private TimeUnit _durationUnit = TimeUnit.MILLISECONDS;
        private TimeUnit _rateUnit = TimeUnit.SECONDS;
        private int _reportInterval = MadFactory.DEFAULT_REPORT_INTERVAL;

        Builder() {
        }

        public Builder duration(TimeUnit unit) {
            _durationUnit = unit;
            return this;
        }

        public Builder rate(TimeUnit unit) {
            _rateUnit = unit;
            return this;
        }

        public Builder reporting(long interval, TimeUnit unit) {
            _reportInterval = (int) unit.toSeconds(interval);
            return this;
        }

        public TimerConfiguration create(MadName name) {
            return new TimerConfiguration(name, _durationUnit, _rateUnit, _reportInterval);
        }
    }
}
