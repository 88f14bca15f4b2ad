// Stand-in for the monitoring library MAD (a separate product), kept in stubs/.
package com.belberen.mad.client;

import com.codahale.metrics.Snapshot;
import com.codahale.metrics.Timer;

import java.util.concurrent.TimeUnit;

/**
 * Measures durations (a metrics-core Timer underneath): count, distribution and rates. Durations
 * are given in the duration unit and rates per rate unit of its configuration.
 */
public class MadTimer extends BaseProbe {
    private final Timer _timer = new Timer();
    private final double _unitNanos;
    private final double _rateFactor;

    MadTimer(TimeUnit durationUnit, TimeUnit rateUnit, int reportInterval) {
        super(reportInterval);
        _unitNanos = durationUnit.toNanos(1);
        // metrics-core rates are per second
        _rateFactor = rateUnit.toNanos(1) / 1e9;
        attribute("Count", AttributeType.NUMERIC, this::getCount);
        attribute("Min", AttributeType.NUMERIC, this::getMin);
        attribute("Max", AttributeType.NUMERIC, this::getMax);
        attribute("Mean", AttributeType.NUMERIC, this::getMean);
        attribute("StdDev", AttributeType.NUMERIC, this::getStdDev);
        attribute("50thPercentile", AttributeType.NUMERIC, () -> getSnapshot().getMedian());
        attribute("75thPercentile", AttributeType.NUMERIC, () -> getSnapshot().get75thPercentile());
        attribute("95thPercentile", AttributeType.NUMERIC, () -> getSnapshot().get95thPercentile());
        attribute("99thPercentile", AttributeType.NUMERIC, () -> getSnapshot().get99thPercentile());
        attribute("MeanRate", AttributeType.NUMERIC, this::getMeanRate);
        attribute("OneMinuteRate", AttributeType.NUMERIC, this::getOneMinuteRate);
        attribute("FiveMinuteRate", AttributeType.NUMERIC, this::getFiveMinuteRate);
        attribute("FifteenMinuteRate", AttributeType.NUMERIC, this::getFifteenMinuteRate);
        attribute("DurationUnit", AttributeType.TEXT, () -> durationUnit);
        attribute("RateUnit", AttributeType.TEXT, () -> rateUnit);
    }

    /**
     * Starts timing; the duration is recorded when the returned context is stopped.
     */
    public MadTimerContext time() {
        return new MadTimerContext(this, null);
    }

    void update(long nanos, String context) {
        _timer.update(nanos, TimeUnit.NANOSECONDS);
    }

    public DistributionSnapshot getSnapshot() {
        return new DistributionSnapshot(_timer.getSnapshot(), _unitNanos);
    }

    public long getCount() {
        return _timer.getCount();
    }

    public double getMin() {
        return _timer.getSnapshot().getMin() / _unitNanos;
    }

    public double getMax() {
        return _timer.getSnapshot().getMax() / _unitNanos;
    }

    public double getMean() {
        return _timer.getSnapshot().getMean() / _unitNanos;
    }

    public double getStdDev() {
        return _timer.getSnapshot().getStdDev() / _unitNanos;
    }

    public double getMeanRate() {
        return _timer.getMeanRate() * _rateFactor;
    }

    public double getOneMinuteRate() {
        return _timer.getOneMinuteRate() * _rateFactor;
    }

    public double getFiveMinuteRate() {
        return _timer.getFiveMinuteRate() * _rateFactor;
    }

    public double getFifteenMinuteRate() {
        return _timer.getFifteenMinuteRate() * _rateFactor;
    }
}
