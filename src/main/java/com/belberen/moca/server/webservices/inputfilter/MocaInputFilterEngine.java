package com.belberen.moca.server.webservices.inputfilter;

import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaOperator;

import java.util.List;

public interface MocaInputFilterEngine {

    /*
     * Process the filters to determine whether the input value is viable
     */
    public void processFilters(MocaContext mocaContext, String name,
            MocaOperator oper, Object value) throws MocaInputFilterException;

    /**
     * True when processFilters would pass values of this class to the filters.
     */
    public boolean isSupportedValueType(final Class<?> clazz);

    public List<String> getFilterNames();

    /**
     * When false, callers skip inspection entirely.
     */
    public boolean hasFilters();
}
