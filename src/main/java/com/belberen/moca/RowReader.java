package com.belberen.moca;

import java.io.Serializable;

/**
 * The typed getters of a row cursor, built on the raw value of a column in the current row.
 */
abstract class RowReader implements RowIterator, Serializable {
    private static final long serialVersionUID = 5120937461273104455L;

    /**
     * @return the value of the column in the current row.
     * @throws IllegalStateException if there is no current row.
     */
    abstract Object value(int column);

    /**
     * @return the number of the named column (case-insensitive), or -1.
     */
    abstract int column(String name);

    /**
     * All the getters go through here, so a subclass only supplies value and column.
     */
    public Object getValue(int column) {
        return value(column);
    }

    public Object getValue(String name) {
        int column = column(name);
        // An unknown name gives null without reaching value, so the named getters treat a missing
        // column as a null value.
        return column < 0 ? null : value(column);
    }

    public String getString(int column) {
        // The first MocaValue argument is left null, so the raw value alone decides the
        // conversion.
        return new MocaValue(null, getValue(column)).asString();
    }

    public String getString(String name) {
        return new MocaValue(null, getValue(name)).asString();
    }

    public int getInt(int column) {
        return new MocaValue(null, getValue(column)).asInt();
    }

    public int getInt(String name) {
        return new MocaValue(null, getValue(name)).asInt();
    }

    public double getDouble(int column) {
        return new MocaValue(null, getValue(column)).asDouble();
    }

    public double getDouble(String name) {
        return new MocaValue(null, getValue(name)).asDouble();
    }

    public boolean getBoolean(int column) {
        return new MocaValue(null, getValue(column)).asBoolean();
    }

    public boolean getBoolean(String name) {
        return new MocaValue(null, getValue(name)).asBoolean();
    }

    public MocaResults getResults(int column) {
        // Throws ClassCastException if the column holds anything but MocaResults. A null value is
        // returned as null.
        return (MocaResults) getValue(column);
    }

    public boolean isNull(int column) {
        return getValue(column) == null;
    }

    public boolean isNull(String name) {
        return getValue(name) == null;
    }
}
