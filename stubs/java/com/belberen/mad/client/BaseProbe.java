// Stand-in for the monitoring library MAD (a separate product), kept in stubs/.
package com.belberen.mad.client;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

/**
 * Probe whose attributes are added, in order, by its subclass.
 */
abstract class BaseProbe implements Probe {
    private final Map<String, Attribute> _attributes = new LinkedHashMap<>();
    private final int _reportInterval;

    BaseProbe(int reportInterval) {
        _reportInterval = reportInterval;
    }

    void attribute(String name, AttributeType type, Supplier<Object> value) {
        _attributes.put(name, new Attribute(name, type, _attributes.size()) {
            @Override
            public Object getValue() {
                return value.get();
            }
        });
    }

    @Override
    public Set<String> getAttributeNames() {
        return Collections.unmodifiableSet(_attributes.keySet());
    }

    @Override
    public Collection<Attribute> getAttributes() {
        return Collections.unmodifiableCollection(_attributes.values());
    }

    @Override
    public Attribute getAttribute(String name) {
        return _attributes.get(name);
    }

    @Override
    public int getReportInterval() {
        return _reportInterval;
    }
}
