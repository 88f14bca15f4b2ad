package com.belberen.moca.common.search;

/**
 * An interface for setting variables. These variables will be set once for every
 * record in the collection.
 *
 */
public interface ContextValue {

    public String getVariableName();

    /**
     * This is called once per record with that record, and the result is bound to the name from
     * getVariableName.
     */
    public Object getVariableValue(Object object);
}
