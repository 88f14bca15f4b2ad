package com.belberen.moca.server.webservices.inputfilter;

import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaOperator;

public interface MocaInputFilter {

    /**
     * Indicates whether this filter can apply filtering to the value. Users
     * should check if this filter can should apply before calling filtering.
     *
     * @param name the name of the argument representing this value
     * @param oper the moca operator
     * @param value the value to filter
     * @return true if this filter can apply filtering to the value
     */
    public boolean canFilter(String name, MocaOperator oper, Object value);

    /**
     * @param mocaContext the context for filtering
     * @param name the name of the input argument represented by the value
     * @param oper the operator
     * @param value the input value
     * @throws MocaInputFilterException thrown in the given input value should be
     *      modified or rejected
     */
    public void filter(MocaContext mocaContext, String name, MocaOperator oper,
            Object value) throws MocaInputFilterException;
}
