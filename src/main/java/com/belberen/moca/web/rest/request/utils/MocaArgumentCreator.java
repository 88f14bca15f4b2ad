/*
 * Contract for turning request parameters into lists of MocaArgument, for one parameter or for a
 * collection.
 */
package com.belberen.moca.web.rest.request.utils;

import com.belberen.moca.MocaArgument;
import com.belberen.moca.web.rest.request.parameters.RequestParameter;

import java.util.Collection;
import java.util.List;

public interface MocaArgumentCreator {

    List<MocaArgument> createMocaArguments(RequestParameter requestParameter);

    List<MocaArgument> createMocaArguments(Collection<RequestParameter> requestParameters);

}
