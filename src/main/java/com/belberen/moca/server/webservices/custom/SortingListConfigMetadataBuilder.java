/*
 * Builds sort properties from a column configuration map. It takes the base builder's properties,
 * then runs the in-order search under the "sortColumns" key with a new empty set and a counter
 * starting at zero.
 */
package com.belberen.moca.server.webservices.custom;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class SortingListConfigMetadataBuilder extends ListConfigMetadataBuilder<Action.SortProperty> {

    @Override
    public Collection<Action.SortProperty> buildPropertiesFromColumnConfig(Map<String, Object> stringObjectMap) {
        Collection<Action.SortProperty> props = super.buildPropertiesFromColumnConfig(stringObjectMap);
        inOrderFindProperties(stringObjectMap, props, new HashSet<>(), new AtomicInteger(0),
                "sortColumns");
        return props;
    }

    @Override
    public Action.SortProperty build(String columnName, int order, Set<String> type) {
        // Order and type are ignored; each sort property carries only the column name.
        return new Action.SortProperty(columnName);
    }
}
