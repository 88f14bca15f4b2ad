// Stand-in for the monitoring library MAD (a separate product), kept in stubs/.
package com.belberen.mad.client;

/**
 * Counts events and their rates per second (a metrics-core Meter underneath).
 */
public class Meter extends BaseProbe {
    private final com.codahale.metrics.Meter _meter = new com.codahale.metrics.Meter();

    Meter(int reportInterval) {
        super(reportInterval);
        attribute("Count", AttributeType.NUMERIC, this::getCount);
        attribute("MeanRate", AttributeType.NUMERIC, this::getMeanRate);
        attribute("OneMinuteRate", AttributeType.NUMERIC, this::getOneMinuteRate);
        attribute("FiveMinuteRate", AttributeType.NUMERIC, this::getFiveMinuteRate);
        attribute("FifteenMinuteRate", AttributeType.NUMERIC, this::getFifteenMinuteRate);
    }

    public void mark() {
        _meter.mark();
    }

    public long getCount() {
        return _meter.getCount();
    }

    public double getMeanRate() {
        return _meter.getMeanRate();
    }

    public double getOneMinuteRate() {
        return _meter.getOneMinuteRate();
    }

    public double getFiveMinuteRate() {
        return _meter.getFiveMinuteRate();
    }

    public double getFifteenMinuteRate() {
        return _meter.getFifteenMinuteRate();
    }
}
