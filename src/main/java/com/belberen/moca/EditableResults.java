package com.belberen.moca;

import java.util.Date;
import java.util.Map;

/**
 * Results that can be built and changed. Values are written to the current row: the row last
 * added by {@link #addRow()} or last reached by {@link #next()}.
 */
public interface EditableResults extends MocaResults {

    /**
     * Adds a column at the end; existing rows get null in it.
     */
    public void addColumn(String name, MocaType type);

    /**
     * Appends an empty row and makes it the current row (the read cursor does not move).
     */
    public void addRow();

    /**
     * Appends a row holding the given values by column name.
     * @throws IllegalArgumentException if a name is not a column.
     */
    public void addRow(Map<String, Object> row);

    /**
     * Removes the current row; a following {@link #next()} reaches the row after it.
     */
    public void removeRow();

    /**
     * Writes into the current row, so addRow or next must have set one first.
     */
    public void setValue(int column, Object value);

    /**
     * @throws IllegalArgumentException if the name is not a column.
     */
    public void setValue(String name, Object value);

    /**
     * Writes into the current row as well, under a name that is already a column.
     */
    public void setStringValue(String name, String value);

    public void setDateValue(String name, Date value);
}
