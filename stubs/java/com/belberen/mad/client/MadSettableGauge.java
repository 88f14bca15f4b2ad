// Stand-in for the monitoring library MAD (a separate product), kept in stubs/.
package com.belberen.mad.client;

/**
 * A value set by its owner, shown as attribute Value (null until set).
 */
public class MadSettableGauge<T> extends BaseProbe {
    private volatile T _value;

    MadSettableGauge(int reportInterval) {
        super(reportInterval);
        attribute("Value", AttributeType.NUMERIC, this::getValue);
    }

    public void setValue(T value) {
        _value = value;
    }

    public T getValue() {
        return _value;
    }
}
