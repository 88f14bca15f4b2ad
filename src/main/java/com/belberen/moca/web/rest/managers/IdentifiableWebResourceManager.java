package com.belberen.moca.web.rest.managers;

import com.belberen.moca.web.rest.request.parameters.RequestContext;
import com.belberen.moca.web.rest.resources.IdentifiableWebResource;
import com.belberen.moca.web.rest.resources.WebResourcePK;

/**
 * The interface used for managing identifiable web resources. This interface is
 * to be used for resources which can be identified by their resource PK object.
 * 
 *
 * @param <ResourceType> the identifiable web resource type
 * @param <ResourcePKType> the web resource pk type for the identifiable web
 * resource type
 */
public interface IdentifiableWebResourceManager<ResourceType extends IdentifiableWebResource<ResourcePKType>,
ResourcePKType extends WebResourcePK>
extends WebResourceManager<ResourceType> {
    /**
     * Creates the given resource.
     * @param resource the resource to create
     * @param requestContext the context of the current request
     * @return the created resource
     * @throws Exception
     */
    public ResourceType createResource(ResourceType resource, RequestContext requestContext)
            throws Exception;
    
    /**
     * Reads the resource object based on the incoming keys
     * @param webResourcePK the key or keys for specifying a resource
     * @return a resource matching the incoming key or keys
     * @throws Exception
     */
    public ResourceType readResource(ResourcePKType webResourcePK)throws Exception;
    
    /**
     * Reads the resource by primary key and class type specified.
     * @param webResourcePK the primary key of the resource to read
     * @param klass the class of the resource to read
     * @return an instance of the read resource
     * @throws Exception
     */
    public ResourceType readResource(ResourcePKType webResourcePK, Class<ResourceType> klass)
            throws Exception;
    
    /**
     * Deletes the resource by primary key and class type specified.
     * @param webResourcePK the primary key of the resource to delete
     * @param klass the class of the resource to delete
     * @param requestContext the context of the current request
     * @throws Exception
     */
    public void deleteResource(ResourcePKType webResourcePK, Class<ResourceType> klass, RequestContext requestContext)
            throws Exception;

    /**
     * Updates the given resource.
     * @param newResource the resource holding the new values
     * @param requestContext the context of the current request
     * @throws Exception
     */
    public void updateResource(ResourceType newResource, RequestContext requestContext)
            throws Exception;

    /**
     * Deletes the resource by primary key.
     * @param webResourcePK the primary key of the resource to delete
     * @param requestContext the context of the current request
     * @throws Exception
     */
    public void deleteResource(ResourcePKType webResourcePK, RequestContext requestContext)
            throws Exception;
}
