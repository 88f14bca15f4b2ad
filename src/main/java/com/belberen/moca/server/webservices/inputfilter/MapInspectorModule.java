/*
 * Sends each non-null entry of a map to the input filters. A value whose type the filter engine
 * supports is checked directly under its key with EQ. Any other value goes back to the inspector,
 * which picks the module for that value's type.
 */
package com.belberen.moca.server.webservices.inputfilter;

import com.belberen.moca.MocaOperator;

import java.util.Map;

/**
 * Recursively parse {@link Map}s (JSON objects) into their basic nodes: each value is checked
 * under its key's name.
 */
@SuppressWarnings("rawtypes")
public class MapInspectorModule extends AbstractRequestBodyInspectorModule<Map> {

    @Override
    public Class<? extends Map> handledType() {
        return Map.class;
    }

    @Override
    protected void filterObject(final String name, final Map obj) throws MocaInputFilterException {
        for (Object o : obj.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            Object value = entry.getValue();
            if (value == null) {
                continue;
            }
            // A null key is turned into the text "null" here.
            String key = String.valueOf(entry.getKey());
            if (mocaInputFilterEngine.isSupportedValueType(value.getClass())) {
                mocaInputFilterEngine.processFilters(getMocaContext(), key, MocaOperator.EQ, value);
                continue;
            }
            inspector.inspect(key, value);
        }
    }
}
