package com.belberen.moca.web.rest.controllers;

import com.belberen.moca.web.rest.request.parameters.RequestContext;
import com.belberen.moca.web.rest.resources.WebResource;

import java.util.List;

/**
 * This is the interface for all web resource controllers
 *
 * @param <ResourceType> The given type of resource
 */
public interface WebResourceController<ResourceType extends WebResource> extends MocaRestController {
    
    
    /**
     * Get a list of web resources for the request
     * 
     * @param requestContext the request context
     * @return list of resources
     * @throws Exception If anything bad happens
     */
    List<ResourceType> listResources(RequestContext requestContext) throws Exception;
    
    /**
     * This returns the base resource path for this resource. 
     * e.g. If accessing resource located at /api/v1/foo/bar/ baseResourcePath would be foo/bar/
     * @return the base resource path for all links that use this resource
     */
    String getBaseResourcePath();
    
}
