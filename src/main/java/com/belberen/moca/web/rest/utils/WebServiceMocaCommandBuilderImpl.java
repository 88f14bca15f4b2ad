/*
 * Command builder that expands RequestParameter objects into MOCA arguments through the injected
 * MocaArgumentCreator before they reach the base builder. Any other argument is passed through
 * unchanged. Each override ignores null or empty input and returns this, so calls can be chained.
 */
package com.belberen.moca.web.rest.utils;

import com.belberen.moca.common.util.MocaCommandBuilder;
import com.belberen.moca.common.util.MocaCommandBuilderImpl;
import com.belberen.moca.web.rest.request.parameters.RequestParameter;
import com.belberen.moca.web.rest.request.utils.MocaArgumentCreator;

import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

public class WebServiceMocaCommandBuilderImpl extends MocaCommandBuilderImpl {
    
    private MocaArgumentCreator mocaArgumentCreator;
    
    @Override
    public MocaCommandBuilder addArgument(Object argument) {
        // A null argument is dropped rather than passed on.
        if (argument == null) {
            return this;
        }
        if (RequestParameter.class.isAssignableFrom(argument.getClass())) {
            // One RequestParameter can yield several MOCA arguments, so it goes to
            // super.addArguments. Calling super directly keeps this class's own addArguments
            // override from being entered again.
            super.addArguments(mocaArgumentCreator.createMocaArguments((RequestParameter) argument));
        }
        else {
            super.addArgument(argument);
        }
        return this;
    }
    @Override
    public MocaCommandBuilder addArguments(Collection<?> arguments) {
        if (arguments == null || arguments.isEmpty()) {
            return this;
        }
        // Only the first element's class is checked, so the whole collection is treated as one
        // type. The first element must be non-null.
        Class<?> collectionType = arguments.iterator().next().getClass();
        if (RequestParameter.class.isAssignableFrom(collectionType)) {
            super.addArguments(mocaArgumentCreator.createMocaArguments((Collection<RequestParameter>) arguments));
        }
        else {
            super.addArguments(arguments);
        }
        return this;
    }
    @Override
    public MocaCommandBuilder addContextValues(Collection<?> contextValues) {
        if (contextValues == null || contextValues.isEmpty()) {
            return this;
        }
        // The same first-element rule decides whether the context values are converted.
        // RequestParameter values become MOCA arguments before they are added as context values.
        Class<?> collectionType = contextValues.iterator().next().getClass();
        if (RequestParameter.class.isAssignableFrom(collectionType)) {
            super.addContextValues(mocaArgumentCreator.createMocaArguments((Collection<RequestParameter>) contextValues));
        }
        else {
            super.addContextValues(contextValues);
        }
        return this;
    }
    
    @Autowired
    @Qualifier("mocaArgumentCreator")
    public void setMocaArgumentCreator(MocaArgumentCreator mocaArgumentCreator) {
        this.mocaArgumentCreator = mocaArgumentCreator;
    }

}
