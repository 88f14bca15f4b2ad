// Stand-in for the monitoring library MAD (a separate product), kept in stubs/.
package com.belberen.mad.client;

import java.util.concurrent.TimeUnit;

/**
 * Timer whose timings carry a context text (e.g. the SQL run); it shows the context of the
 * longest timing as attribute MaxContext.
 */
public class MadTimerWithContext extends MadTimer {
    private long _maxNanos = -1;
    private volatile String _maxContext;

    MadTimerWithContext(TimeUnit durationUnit, TimeUnit rateUnit, int reportInterval) {
        super(durationUnit, rateUnit, reportInterval);
        attribute("MaxContext", AttributeType.TEXT, () -> _maxContext);
    }

    public MadTimerContext time(String context) {
        return new MadTimerContext(this, context);
    }

    @Override
    synchronized void update(long nanos, String context) {
        super.update(nanos, context);
        if (nanos > _maxNanos) {
            _maxNanos = nanos;
            _maxContext = context;
        }
    }
}
