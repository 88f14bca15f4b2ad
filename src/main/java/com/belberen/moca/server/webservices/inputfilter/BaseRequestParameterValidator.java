/*
 * Runs every value of every request parameter through the input filter engine as an EQ comparison
 * under the parameter's name. For example, {"q": ["a", "b"]} makes two calls. The first filter
 * exception stops the loop and propagates. If the engine has no filters, nothing is checked and
 * the current context is not fetched.
 */
package com.belberen.moca.server.webservices.inputfilter;

import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaOperator;
import com.belberen.moca.util.MocaUtils;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

public class BaseRequestParameterValidator implements RequestParameterValidator {

    @Override
    public void validate(final Map<String, String[]> parameters)
            throws MocaInputFilterException {
        // If no filters are configured, do nothing.
        if (!mocaInputFilterEngine.hasFilters()) {
            return;
        }

        final MocaContext mocaContext = MocaUtils.currentContext();

        for (final Map.Entry<String, String[]> parameter : parameters.entrySet()) {
            for (String value : parameter.getValue()) {
                mocaInputFilterEngine.processFilters(mocaContext, parameter.getKey(), MocaOperator.EQ, value);
            }
        }
    }

    @Autowired
    public void setMocaInputFilterEngine(final MocaInputFilterEngine mocaInputFilterEngine) {
        this.mocaInputFilterEngine = mocaInputFilterEngine;
    }

    private MocaInputFilterEngine mocaInputFilterEngine;
}
