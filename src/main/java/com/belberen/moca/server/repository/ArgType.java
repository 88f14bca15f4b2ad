package com.belberen.moca.server.repository;

import com.belberen.moca.MocaType;

/**
 * The data types a command argument may be declared with, each with the MOCA type its values
 * are passed as.
 */
public enum ArgType {
    INTEGER(MocaType.INTEGER),
    STRING(MocaType.STRING),
    /**
     * FLOAT values are passed as DOUBLE.
     */
    FLOAT(MocaType.DOUBLE),
    FLAG(MocaType.BOOLEAN),
    BINARY(MocaType.BINARY),
    /**
     * POINTER and OBJECT both map to MocaType.OBJECT, so the MOCA type alone cannot tell them
     * apart.
     */
    POINTER(MocaType.OBJECT),
    RESULTS(MocaType.RESULTS),
    OBJECT(MocaType.OBJECT),
    UNKNOWN(MocaType.UNKNOWN);

    ArgType(MocaType mocaType) {
        _mocaType = mocaType;
    }

    public MocaType getMocaType() {
        return _mocaType;
    }

    private final MocaType _mocaType;
}
