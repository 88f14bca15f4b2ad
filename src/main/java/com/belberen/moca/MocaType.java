package com.belberen.moca;

import java.util.Date;

/**
 * The data types of MOCA values and result columns, each with its one-character type code (as
 * stored, e.g., in cust_col_definition.datatype) and the Java class of its values.
 */
public enum MocaType {
    STRING('S', String.class),
    INTEGER('I', Integer.class),
    DOUBLE('F', Double.class),
    BOOLEAN('B', Boolean.class),
    DATETIME('D', Date.class),
    BINARY('V', byte[].class),
    RESULTS('R', MocaResults.class),
    OBJECT('O', Object.class),
    /**
     * The _REF types share value classes with STRING, INTEGER and DOUBLE, so lookupClass never
     * returns them.
     */
    STRING_REF('Z', String.class),
    INTEGER_REF('P', Integer.class),
    DOUBLE_REF('X', Double.class),
    UNKNOWN('?', Object.class);

    MocaType(char typeCode, Class<?> valueClass) {
        _typeCode = typeCode;
        _valueClass = valueClass;
    }

    public char getTypeCode() {
        return _typeCode;
    }

    public Class<?> getValueClass() {
        return _valueClass;
    }

    /**
     * @return the type with the given type code (exact case), or UNKNOWN.
     */
    public static MocaType lookup(char typeCode) {
        for (MocaType type : values()) {
            // Codes match exactly, so 's' gives UNKNOWN, not STRING.
            if (type._typeCode == typeCode) {
                return type;
            }
        }
        return UNKNOWN;
    }

    /**
     * @return the type that holds values of the given class: other integral numbers are
     * INTEGER, other numbers DOUBLE, anything unlisted OBJECT.
     */
    public static MocaType lookupClass(Class<?> cls) {
        if (String.class.equals(cls)) return STRING;
        // Long also maps here although INTEGER's value class is Integer.
        if (Integer.class.equals(cls) || Long.class.equals(cls) || Short.class.equals(cls)
                || Byte.class.equals(cls)) return INTEGER;
        // Checked after the integral wrappers, so Float, BigDecimal and BigInteger all become
        // DOUBLE.
        if (Number.class.isAssignableFrom(cls)) return DOUBLE;
        if (Boolean.class.equals(cls)) return BOOLEAN;
        // Subclasses of Date, such as java.sql.Timestamp, also become DATETIME.
        if (Date.class.isAssignableFrom(cls)) return DATETIME;
        if (byte[].class.equals(cls)) return BINARY;
        if (MocaResults.class.isAssignableFrom(cls)) return RESULTS;
        return OBJECT;
    }

    /**
     * @return the type of the given value; a null value is a STRING.
     */
    public static MocaType forValue(Object value) {
        return value == null ? STRING : lookupClass(value.getClass());
    }

    private final char _typeCode;
    private final Class<?> _valueClass;
}
