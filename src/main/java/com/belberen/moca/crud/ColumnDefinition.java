/*
 * Holds one column's metadata: its name, MOCA type, length, nullability, and key, identity and
 * custom flags. The constructors fill these in, and only the package-level setters can change the
 * key and identity flags afterwards. isRequired derives its answer from nullability and identity.
 */
package com.belberen.moca.crud;

import com.belberen.moca.MocaType;

public class ColumnDefinition {
    private String columnName;
    private MocaType dataType;
    
    public ColumnDefinition(String columnName) {
        this.columnName = columnName;
    }
    
    protected ColumnDefinition(String columnName, 
                               String dataType, 
                               int length, 
                               boolean isNullable, 
                               boolean isPKField, 
                               boolean isIdentity,
                               boolean isCustom) {
        // Chaining here leaves the field defaults in place (length -1, nullable, not key, not
        // identity, not custom) until the lines below overwrite them.
        this(columnName);
        // Only a one-character code is looked up. A null or longer string leaves dataType null.
        if (dataType != null && dataType.length() == 1) {
            this.dataType = MocaType.lookup(dataType.charAt(0));
        }
        this.length = length;
        this.isNullable = isNullable;
        this.isPKField = isPKField;
        this.isIdentity = isIdentity;
        this.isCustom = isCustom;
    }
    
    public ColumnDefinition(String columnName, 
                            MocaType dataType, 
                            int length, 
                            boolean isNullable,
                            boolean isCustom) {
        // This public form never sets the key or identity flags, so both stay false unless
        // setPKField or setIdentity is called.
        this(columnName);
        this.dataType = dataType;
        this.length = length;
        this.isNullable = isNullable;
        this.isCustom = isCustom;
    }
    
    public String getColumnName() { return columnName; }
    public MocaType getDataType() { return dataType; }
    public int getLength() { return length; }
    public boolean isNullable() { return isNullable; }
    public boolean isPKField() { return isPKField; }
    public boolean isIdentity() { return isIdentity; }
    /**
     * A column is required only when it is neither nullable nor identity. For example, isNullable
     * false and isIdentity false gives true, while a non-nullable identity column gives false.
     */
    public boolean isRequired() { return !isNullable && !isIdentity; }
    
    void setPKField(boolean value) { this.isPKField = value; }
    void setIdentity(boolean value) { this.isIdentity = value; }
    public boolean isCustom() { return isCustom; }
    
    private int length = -1;
    private boolean isNullable = true;
    private boolean isPKField = false;
    private boolean isIdentity = false;
    private boolean isCustom = false;
}
