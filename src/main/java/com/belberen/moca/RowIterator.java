package com.belberen.moca;

/**
 * A forward cursor over result rows, with typed access to the values of the current row by
 * column number (from 0) or column name. Values convert as {@link MocaValue} does.
 */
public interface RowIterator {

    /**
     * @return true if {@link #next()} would find another row.
     */
    public boolean hasNext();

    /**
     * Moves to the next row.
     * @return false if there was no further row.
     */
    public boolean next();

    /**
     * Column numbers start at 0. In RowReader an unknown name reads as null rather than failing.
     */
    public Object getValue(int column);

    public Object getValue(String name);

    public String getString(int column);

    public String getString(String name);

    public int getInt(int column);

    public int getInt(String name);

    public double getDouble(int column);

    public double getDouble(String name);

    public boolean getBoolean(int column);

    public boolean getBoolean(String name);

    /**
     * @return the nested results held by a RESULTS column.
     */
    public MocaResults getResults(int column);

    /**
     * In RowReader the named form is also true when no column has that name.
     */
    public boolean isNull(int column);

    public boolean isNull(String name);
}
