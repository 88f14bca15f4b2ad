package com.belberen.moca.web.rest.controllers;

import com.belberen.moca.web.rest.request.parameters.RequestContext;
import com.belberen.moca.web.rest.resources.WebResource;
import com.belberen.moca.web.rest.resources.WebResourcePK;

/**
 * This is the interface for web resource controllers whose resources are identified by a primary key
 *
 * @param <ResourceType> The given type of resource
 * @param <ResourcePKType> The type of the resource primary key
 */
public interface IdentifiableWebResourceController<ResourceType extends WebResource, ResourcePKType extends WebResourcePK> extends WebResourceController<ResourceType> {
    
    
    /**
     * Gets the web resource data object
     * @param pk The primary key of the web resource to grab
     * @param requestContext the request context
     * @return The web resource
     * @throws Exception If anything bad happens
     */
    ResourceType getResource(ResourcePKType pk, RequestContext requestContext) throws Exception;

    /**
     * Posts a new web resource data object to persist
     * @param resource The resource to persist
     * @param requestContext the request context
     * @return The web resource created from POST
     * @throws Exception If anything bad happens
     */
    ResourceType postResource(ResourceType resource, RequestContext requestContext) throws Exception;

    /**
     * Updates the web resource as a data object to persist
     * @param pk The primary key of the web resource to grab
     * @param resource The resource to persist
     * @param requestContext the request context
     * @return The web resource updated from PUT
     * @throws Exception If anything bad happens
     */
    ResourceType putResource(ResourcePKType pk, ResourceType resource, RequestContext requestContext) throws Exception;

    /**
     * Deletes the web resource as a data object to persist
     * @param pk The primary key of the web resource to delete
     * @param requestContext the request context
     * @throws Exception If anything bad happens
     */
    void deleteResource(ResourcePKType pk, RequestContext requestContext) throws Exception;

    /**
     * Takes the given string to parse out the actual id of the resource primary key
     * @param id The primary key given as one string
     * @return The primary key
     * @throws Exception If anything bad happens
     */
    ResourcePKType parseCompositeResourceId(String id) throws Exception;
}
