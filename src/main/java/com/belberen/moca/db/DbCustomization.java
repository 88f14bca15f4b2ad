/*
 * Describes one custom column as a Java property. The constructor maps a one-letter type code to a
 * Java class name and derives a camel-case field name from the column name. The remaining methods
 * build names and source text for its getter and setter.
 */
package com.belberen.moca.db;

import com.belberen.moca.MocaType;

public class DbCustomization {
    public DbCustomization(String column, String type) {
        this._column = column;
        this._field = DbCustomizationUtils.getPropertyName(_column);
        switch (type) {
            case "D" :
                _typeClass = "java.util.Date";
                break;
            case "F" :
                _typeClass = "java.lang.Double";
                break;
            case "B" :
                _typeClass = "java.lang.Boolean";
                break;
            case "I" :
                _typeClass = "java.lang.Integer";
                break;
            default:
                _typeClass = "java.lang.String";
        }
    }
    
    public DbCustomization(String column, MocaType type) {
        // Turns the MocaType's type code into a one-character string so the same mapping applies.
        this(column, String.valueOf(type.getTypeCode()));
    }
    
    public String getColumn() { return _column; }
    public String getTypeClass() { return _typeClass; }
    
    public String getGetterName() {
        return DbCustomizationUtils.getGetterName(_column);
    }
    
    public String getSetterName() {
        return DbCustomizationUtils.getSetterName(_column);
    }
    
    public String getGetter() {
        // For column CUST_NAME with type D this yields "public java.util.Date getCustName() {
        // return custName; }".
        return String.format("public %s %s() { return %s; }", _typeClass, getGetterName(), _field);
    }
    
    public String getSetter() {
        // For the same column it yields "public void setCustName(java.util.Date custName) {
        // this.custName = custName; }".
        return String.format("public void %s(%s %s) { this.%s = %s; }", getSetterName(), _typeClass, _field, _field, _field);
    }
    
    public String getField() { return _field; }
    
    private String _column;
    private String _field;
    private String _typeClass;
}
