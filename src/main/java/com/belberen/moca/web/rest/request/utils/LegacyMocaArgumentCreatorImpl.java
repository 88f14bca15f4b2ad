/*
 * Extends the base creator and reuses its inherited type resolver, value conversion and argument
 * factory, but never calls the name resolver. The inherited type resolver must be set through the
 * base setter before either method runs.
 */
package com.belberen.moca.web.rest.request.utils;

import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaOperator;
import com.belberen.moca.web.rest.request.parameters.RequestParameter;
import com.belberen.moca.web.rest.request.parameters.RequestParameterDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates arguments under a name given by the caller instead of the
 * resolved parameter name, optionally with a fixed operator.
 *
 */
public class LegacyMocaArgumentCreatorImpl extends MocaArgumentCreatorImpl implements LegacyMocaArgumentCreator  {

    @Override
    public List<MocaArgument> createMocaArguments(RequestParameter requestParameter, String argumentName) {
        List<MocaArgument> outputList = new ArrayList<>();
        // The type is resolved once per parameter and applied to every detail; a null type keeps
        // each raw value.
        Class<?> valueTypeFromParameters = requestParameterTypeResolver.resolveTypeForValue(requestParameter);
        for (RequestParameterDetail parameterDetail : requestParameter.getParameterDetails()) {
            // Uses the overload taking the detail's RequestParameterOperator, so it is translated
            // to a MocaOperator first; an empty detail list yields an empty list.
            outputList.add(createMocaArgument(argumentName, getValue(parameterDetail, valueTypeFromParameters), parameterDetail.getOperator()));
        }
        return outputList;
    }

    @Override
    public List<MocaArgument> createMocaArguments(RequestParameter requestParameter, String argumentName, MocaOperator operator) {
        List<MocaArgument> outputList = new ArrayList<>();
        Class<?> valueTypeFromParameters = requestParameterTypeResolver.resolveTypeForValue(requestParameter);
        for (RequestParameterDetail parameterDetail : requestParameter.getParameterDetails()) {
            // Calls the MocaOperator overload directly, so no translation happens and the caller's
            // operator, even null, goes into every argument unchanged.
            outputList.add(createMocaArgument(argumentName, getValue(parameterDetail, valueTypeFromParameters), operator));
        }
        return outputList;
    }

}
