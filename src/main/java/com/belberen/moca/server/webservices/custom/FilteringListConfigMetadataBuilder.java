/*
 * Turns one column's name, order and type set into an Action.FilterProperty for list config
 * metadata.
 */
package com.belberen.moca.server.webservices.custom;

import java.util.Set;

public class FilteringListConfigMetadataBuilder extends ListConfigMetadataBuilder<Action.FilterProperty> {

    @Override
    public Action.FilterProperty build(String columnName, int order, Set<String> type) {
        // The constructor takes the type set before the order, unlike build's own parameter order.
        return new Action.FilterProperty(columnName, type, order);
    }

}
