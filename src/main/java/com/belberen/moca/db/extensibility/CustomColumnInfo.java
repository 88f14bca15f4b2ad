package com.belberen.moca.db.extensibility;

import com.belberen.moca.MocaType;

/**
 * Immutable definition of a custom column. The three-argument constructor sets length and
 * precision to 0 and comments to null.
 */
public class CustomColumnInfo {
    private final String columnName;
    private final MocaType dataType;
    private final int version;
    private final int length;
    private final int precision;
    private final String comments;

    /**
     * Creates a column definition without length, precision or comments.
     * 
     * @param columnName Name of the custom column
     * @param dataType Enum MocaType for the column
     * @param version The version of the column definition
     */
    public CustomColumnInfo(String columnName, MocaType dataType, int version) {
        this(columnName, dataType, version, 0, 0, null);
    }
    
    public CustomColumnInfo(String columnName, MocaType dataType, int version, int length, int precision, String comments) {
        this.columnName = columnName;
        this.dataType = dataType;
        this.version = version;
        this.length = length;
        this.precision = precision;
        this.comments = comments;
    }

    public String getColumnName() {
        return columnName;
    }

    public MocaType getDataType() {
        return dataType;
    }

    public int getVersion() {
        return version;
    }

    public int getLength() {
        return length;
    }

    public int getPrecision() {
        return precision;
    }

    public String getComments() {
        return comments;
    }
}
