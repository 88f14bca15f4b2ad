/*
 * Adds creators that take the argument name from the caller rather than resolving it from the
 * parameter.
 */
package com.belberen.moca.web.rest.request.utils;

import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaOperator;
import com.belberen.moca.web.rest.request.parameters.RequestParameter;

import java.util.List;

public interface LegacyMocaArgumentCreator extends MocaArgumentCreator{

    List<MocaArgument> createMocaArguments(RequestParameter requestParameter, String argumentName);

    /**
     * Same as above, but every argument gets the given operator instead of each detail's own
     * operator.
     */
    List<MocaArgument> createMocaArguments(RequestParameter requestParameter, String argumentName, MocaOperator operator);

}
