/*
 * Picks the class that request values are converted to; null leaves values unconverted.
 */
package com.belberen.moca.web.rest.request.resolvers;

import com.belberen.moca.web.rest.request.parameters.RequestParameter;

public interface RequestParameterTypeResolver {
    
    Class<?> resolveTypeForValue(RequestParameter requestParameter);

}
