package com.belberen.moca.web.rest.managers;

import com.belberen.moca.web.rest.request.parameters.RequestContext;
import com.belberen.moca.web.rest.resources.WebResource;

import java.util.List;

/**
 * Root manager contract; only listing is common to every resource kind.
 */
public interface WebResourceManager<ResourceType extends WebResource> {
    /**
     * Lists the resources for the current request.
     * @param requestContext the context of the current request
     * @return the listed resources
     * @throws Exception
     */
    public List<ResourceType> listResources(RequestContext requestContext)
    throws Exception;
}
