// Stand-in for the monitoring library MAD (a separate product), kept in stubs/.
package com.belberen.mad.client;

import com.codahale.metrics.Snapshot;

/**
 * Percentiles of a timer's durations at one moment, in the timer's duration unit.
 */
public class DistributionSnapshot {
    private final Snapshot _snapshot;
    private final double _unitNanos;

    DistributionSnapshot(Snapshot snapshot, double unitNanos) {
        _snapshot = snapshot;
        _unitNanos = unitNanos;
    }

    public double getMedian() {
        return _snapshot.getMedian() / _unitNanos;
    }

    public double get75thPercentile() {
        return _snapshot.get75thPercentile() / _unitNanos;
    }

    public double get95thPercentile() {
        return _snapshot.get95thPercentile() / _unitNanos;
    }

    public double get99thPercentile() {
        return _snapshot.get99thPercentile() / _unitNanos;
    }
}
