package com.belberen.moca.web.rest.request.builders;

import com.belberen.moca.web.rest.request.parameters.RequestContext;

import java.util.List;
import java.util.Map;

/**
* This class builds requests contexts for different
* scenarios where requests originate from the legacy rest 
* api and need a request context.
* 
* @see RequestContext
* 
*/
public interface LegacyRequestContextBuilder {

    /**
     * Creates a request context with parameters created
     * from the uri parameters.
     * 
     * @param uriParameters the uri parameters
     * @return the configured request context
     */
    public RequestContext createRequestContext(
        Map<String, String[]> uriParameters);
    
    /**
     * Creates one or more requests contexts from uri parameters
     * and list of body parameters. Each body parameter
     * supplied in the body parameter list results in one
     * request context being created.
     * 
     * @param uriParameters the uri parameters
     * @param bodyParameterList the body parameters
     * @return list of fully configured request contexts
     */
    public List<RequestContext> createRequestContexts(
        Map<String, String[]> uriParameters,
        List<Map<String, Object>> bodyParameterList);
}
