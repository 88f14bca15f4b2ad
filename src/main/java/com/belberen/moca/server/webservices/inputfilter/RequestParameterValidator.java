/*
 * Checks request parameter maps (name to values) against input filters.
 */
package com.belberen.moca.server.webservices.inputfilter;

import java.util.Map;

public interface RequestParameterValidator {

    public void validate(final Map<String, String[]> parameters) throws
            MocaInputFilterException;
}
