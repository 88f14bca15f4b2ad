/*
 * Builds one MocaArgument per detail of each request parameter. The type resolver picks a target
 * class once per parameter, and each detail value is converted to it or kept as is when that class
 * is null. The name resolver supplies the argument name, and the detail's operator is translated
 * through MocaTranslator. Both resolvers come in through setters and must be set before any create
 * call.
 */
package com.belberen.moca.web.rest.request.utils;

import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaOperator;
import com.belberen.moca.MocaType;
import com.belberen.moca.web.rest.request.parameters.RequestParameter;
import com.belberen.moca.web.rest.request.parameters.RequestParameterDetail;
import com.belberen.moca.web.rest.request.parameters.RequestParameterOperator;
import com.belberen.moca.web.rest.request.resolvers.RequestParameterNameResolver;
import com.belberen.moca.web.rest.request.resolvers.RequestParameterTypeResolver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MocaArgumentCreatorImpl implements MocaArgumentCreator {
    
    protected RequestParameterTypeResolver requestParameterTypeResolver;
    protected RequestParameterNameResolver requestParameterNameResolver;

    @Override
    public List<MocaArgument> createMocaArguments(RequestParameter requestParameter) {
        List<MocaArgument> outputList = new ArrayList<>();
        Class<?> valueTypeFromParameters = requestParameterTypeResolver.resolveTypeForValue(requestParameter);
        for (RequestParameterDetail parameterDetail : requestParameter.getParameterDetails()) {
            // The name resolver runs again for every detail, not once per parameter.
            outputList.add(createMocaArgument(requestParameterNameResolver.getName(requestParameter), getValue(parameterDetail, valueTypeFromParameters), parameterDetail.getOperator()));
        }
        return outputList;
    }

    @Override
    public List<MocaArgument> createMocaArguments(Collection<RequestParameter> requestParameters) {
        List<MocaArgument> outputList = new ArrayList<>();
        for (RequestParameter requestParameter : requestParameters) {
            // Arguments are appended in collection order, with each parameter's details kept
            // together; an empty collection gives an empty list.
            outputList.addAll(createMocaArguments(requestParameter));
        }
        return outputList;
    }

    protected MocaArgument createMocaArgument(String name, Object value, MocaOperator operator) {
        // MocaType comes from the value after conversion, so the conversion in getValue decides
        // the argument's type.
        return new MocaArgument(name, operator, MocaType.forValue(value), value);
    }
    
    protected MocaArgument createMocaArgument(String name, Object value, RequestParameterOperator operator) {
        // An operator that MocaTranslator does not map becomes null here.
        return createMocaArgument(name, value, MocaTranslator.translateOperator(operator));
    }
    
    protected Object getValue(RequestParameterDetail parameterDetail, Class<?> typeFromParameters) {
        if (typeFromParameters != null)
            return parameterDetail.getValueAsType(typeFromParameters);
        else
            return parameterDetail.getValue();
    }
    
    public void setRequestParameterTypeResolver(RequestParameterTypeResolver requestParameterTypeResolver) {
        this.requestParameterTypeResolver = requestParameterTypeResolver;
    }

    public void setRequestParameterNameResolver(RequestParameterNameResolver requestParameterNameResolver) {
        this.requestParameterNameResolver = requestParameterNameResolver;
    }

}
