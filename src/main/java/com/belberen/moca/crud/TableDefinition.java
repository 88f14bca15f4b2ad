package com.belberen.moca.crud;

import java.util.Collections;
import java.util.List;

/**
 * The columns of one database table, in table order, as {@link TableFactory} read them.
 */
public class TableDefinition {

    TableDefinition(List<ColumnDefinition> columns) {
        // The given list is wrapped rather than copied, so the caller must not change it
        // afterwards.
        this.columns = Collections.unmodifiableList(columns);
    }

    public List<ColumnDefinition> getColumns() { return columns; }

    /**
     * @return the column of that name (any case), or null if the table has none
     */
    public ColumnDefinition getColumn(String columnName) {
        // Linear scan. If two columns differ only by case, the first in table order is returned.
        for (ColumnDefinition column : columns) {
            if (column.getColumnName().equalsIgnoreCase(columnName)) {
                return column;
            }
        }
        return null;
    }

    private final List<ColumnDefinition> columns;
}
