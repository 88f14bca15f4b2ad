package com.belberen.moca.web.rest.request.resolvers;

import com.belberen.moca.web.rest.request.parameters.RequestParameter;

/**
 * Returns the parameter's own name. Aliases are not supported.
 *
 */
public class LegacyRequestParameterNameResolver implements
        RequestParameterNameResolver {

    @Override
    public String getName(RequestParameter requestParameter) {
        // Never consults the request context or reference classes, so a parameter always keeps the
        // name it arrived with.
        return requestParameter.getName();
    }

}
