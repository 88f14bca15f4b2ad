package com.belberen.moca.crud;

/**
 * CrudMode - Enumeration of crud modes.
 */
public enum CrudMode {
    /**
     * Order matters if ordinals are ever used; append new modes at the end.
     */
    INSERT,
    UPDATE,
    REMOVE
}
