/*
 * Looks up a class's declared request parameter definition by parameter name.
 */
package com.belberen.moca.web.rest.request.annotations;

public interface RequestParameterDefinitionUtil {
    
    public RequestParameterDefinition getRequestParameterDefinition(Class<?> className, String parameterName);

}
