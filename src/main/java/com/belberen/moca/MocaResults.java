package com.belberen.moca;

/**
 * A set of rows with named, typed columns. The results are themselves a cursor over their rows
 * (positioned before the first row); {@link #getRows()} gives an independent one. Column names
 * are matched without regard to case; an unknown column name reads as null.
 */
public interface MocaResults extends RowIterator {

    public int getColumnCount();

    /**
     * buildMocaResults checks this for zero to raise NotFoundException.
     */
    public int getRowCount();

    public String getColumnName(int column);

    public MocaType getColumnType(int column);

    /**
     * Case is ignored, so "USR_ID" and "usr_id" find the same column.
     */
    public boolean containsColumn(String name);

    /**
     * Moves the cursor back before the first row.
     */
    public void reset();

    /**
     * @return a new cursor over all rows, positioned before the first row.
     */
    public RowIterator getRows();

    /**
     * Releases whatever the results hold.
     */
    public void close();
}
