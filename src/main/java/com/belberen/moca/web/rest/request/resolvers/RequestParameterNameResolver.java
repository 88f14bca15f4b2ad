/*
 * Maps a request parameter to the argument name used when building arguments.
 */
package com.belberen.moca.web.rest.request.resolvers;

import com.belberen.moca.web.rest.request.parameters.RequestParameter;

public interface RequestParameterNameResolver {

    String getName(RequestParameter requestParameter);

}
