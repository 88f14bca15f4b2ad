package com.belberen.moca.web.rest.controllers;

import com.mangofactory.swagger.annotations.ApiIgnore;
import com.belberen.moca.server.webservices.custom.PrimaryCRUDAction;
import com.belberen.moca.web.rest.HttpHeader;
import com.belberen.moca.web.rest.managers.IdentifiableWebResourceManager;
import com.belberen.moca.web.rest.request.parameters.RequestContext;
import com.belberen.moca.web.rest.resources.IdentifiableWebResource;
import com.belberen.moca.web.rest.resources.WebResourcePK;
import com.belberen.moca.web.rest.response.linking.MocaRestUri;
import com.belberen.moca.web.rest.response.linking.MocaRestUriWriter;
import com.belberen.moca.web.rest.response.returnvaluehandlers.annotations.WebResourceResponseBody;
import com.wordnik.swagger.annotations.ApiOperation;

import java.lang.reflect.ParameterizedType;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * Controller class for all web resources that implement <code>IdentifiableWebResource</code>.
 * Provides the get, post, put and delete operations on single resources identified by their primary key.
 *
 * @param <ResourceType> The type of web resource
 * @param <ResourcePKType> The type of the web resource primary key
 */
public abstract class AbstractIdentifiableWebResourceController<ResourceType extends IdentifiableWebResource<ResourcePKType>, ResourcePKType extends WebResourcePK>
        extends AbstractWebResourceController<ResourceType> implements
        IdentifiableWebResourceController<ResourceType, ResourcePKType> {
    
    /**
     * This shadows the field in AbstractWebResourceController. setBaseResourceManager below sets
     * both, so that list and the PK-based operations use the same manager.
     */
    protected IdentifiableWebResourceManager<ResourceType, ResourcePKType> _baseResourceManager;
    
    private MocaRestUriWriter<MocaRestUri> uriWriter;
    
    @ApiOperation(value="get",notes="Get existing resource.")
    @RequestMapping(value="/{id}", method=RequestMethod.GET)
    @ResponseStatus(HttpStatus.OK)
    @PrimaryCRUDAction
    @WebResourceResponseBody
    public ResourceType get(@PathVariable ResourcePKType id, @ApiIgnore RequestContext requestContext) throws Exception {
        return getResource(id, requestContext);
    }

    /**
     * Post a new Resource.
     * @param response The httpServlet response
     * @param resource The resource to create
     * @return The new resource
     * @throws Exception If anything bad happens
     */
    @ApiOperation(value="post",notes="Create new resource.")
    @RequestMapping(method=RequestMethod.POST)
    @ResponseStatus(HttpStatus.CREATED)
    @PrimaryCRUDAction
    @WebResourceResponseBody
    public ResourceType post(HttpServletResponse response, @RequestBody ResourceType resource, @ApiIgnore RequestContext requestContext) throws Exception {
        // A null result means nothing was created. In that case no Location header is added, yet
        // the status annotation still reports 201.
        ResourceType newResource = postResource(resource, requestContext);
        if (newResource != null) {
            // The Location header points at the new resource's self link, built from the base path
            // and the freshly read resource.
            setLocationHeader(response, _webResourceUtil.createSelfLink(getBaseResourcePath(), newResource));
        }
        
        return newResource;
    }

    /**
     * Put a resource
     * @param id The composite id that identifies the resource
     * @param resource The resource to update
     * @return The updated resource
     * @throws Exception If anything bad happens
     */
    @ApiOperation(value="put",notes="Update existing resource.")
    @RequestMapping(value="/{id}", method=RequestMethod.PUT)
    @ResponseStatus(HttpStatus.OK)
    @PrimaryCRUDAction
    @WebResourceResponseBody
    public ResourceType put(@PathVariable ResourcePKType id, @RequestBody ResourceType resource, @ApiIgnore RequestContext requestContext) throws Exception {
        return putResource(id, resource, requestContext);
    }

    /**
     * Delete a resource
     * @param id The web resource id to delete
     * @throws Exception If anything bad happens
     */
    @ApiOperation(value="delete",notes="Delete existing resource.")
    @RequestMapping(value="/{id}", method=RequestMethod.DELETE)
    @ResponseStatus(HttpStatus.OK)
    @PrimaryCRUDAction
    public void delete(@PathVariable ResourcePKType id, @ApiIgnore RequestContext requestContext) throws Exception {
        deleteResource(id, requestContext);
    }
    
    @Override
    public ResourceType getResource(ResourcePKType pk, RequestContext requestContext) throws Exception {
        // Exceptions from the manager, such as a missing resource, propagate unchanged to the
        // caller.
        return _baseResourceManager.readResource(pk);
    }
    
    @Override
    public ResourceType postResource(ResourceType resource, RequestContext requestContext) throws Exception {
        // postResource needs to return the entire post resource, 
        // so a full read of resource will ensure all server filled members
        // are accurate
        ResourceType createdResource = _baseResourceManager.createResource(resource, requestContext);
        // A second read replaces the created object so that fields filled on the server side, such
        // as generated keys, are returned.
        if (createdResource != null) {
            createdResource = _baseResourceManager.readResource(createdResource.getPk());
        }
        return createdResource;
    }
    
    /**
     * The path id overrides any pk in the body. The first read makes a missing resource fail
     * before the update runs, and the final read returns the stored state.
     */
    @Override
    public ResourceType putResource(ResourcePKType pk, ResourceType resource, RequestContext requestContext) throws Exception {
        // Set PK to ensure id matches
        resource.setPk(pk);
        // Read current resource to ensure exists
        _baseResourceManager.readResource(pk);
        // Update resource
        _baseResourceManager.updateResource(resource, requestContext);
        // Read resource so that any server side updates are returned
        return _baseResourceManager.readResource(pk);
    }
    
    @Override
    public void deleteResource(ResourcePKType pk, RequestContext requestContext) throws Exception {
        _baseResourceManager.deleteResource(pk, requestContext);
    }
    
    /**
     * Parses the string to get the pk of the web resource
     * 
     * @param id The id to parse
     * @return The PK of the webResource
     */
    @Override
    @Deprecated
    public ResourcePKType parseCompositeResourceId(String id) throws Exception {
        // The PK class is found by reflection on the concrete controller class, so subclasses need
        // no extra wiring.
        return (ResourcePKType) _webResourceUtil.parseCompositeResourceId(id, getWebResourcePKClass(this.getClass()));
    
    }
    
    // this only works for classes directly inheriting this class. Any other classes
    // will go up the hierarchy until it finds <? extends WebResourcePK>
    private Class<? extends WebResourcePK> getWebResourcePKClass(Class<?> clazz){
        // This requires a generic superclass declaration with concrete type arguments. Index 1 is
        // ResourcePKType. A raw or type-variable declaration at that level gives a
        // ClassCastException. Reaching Object recurses with a null class and throws a
        // NullPointerException.
        if (AbstractIdentifiableWebResourceController.class.equals(clazz.getSuperclass())) {
            return (Class<? extends WebResourcePK>) ((ParameterizedType) clazz.getGenericSuperclass()).getActualTypeArguments()[1];
        }
        return getWebResourcePKClass(clazz.getSuperclass());
        
    }
    /**
     * Both the superclass field and the shadowing field must point to the same manager. Subclasses
     * should call this method and never assign either field directly.
     */
    protected void setBaseResourceManager(IdentifiableWebResourceManager<ResourceType, ResourcePKType> resourceManager) {
        super.setBaseResourceManager(resourceManager);
        this._baseResourceManager = resourceManager;
    }
    
    /**
     * Sets the Location: header for the HTTP response.
     * 
     * @param response the response to set the header on
     * @param uri the URI link to add
     */
    protected void setLocationHeader(HttpServletResponse response, MocaRestUri uri) {
        // addHeader appends rather than replaces, so calling this twice yields two Location
        // headers.
        response.addHeader(HttpHeader.LOCATION.asString(), uriWriter.write(uri));
    }
    
    /**
     * Sets the URI writer for serialization
     * 
     * @param writer the URI writer
     */
    @Autowired
    @Qualifier("serializationMocaRestUriWriter")
    public void setMocaRestUriWriter(MocaRestUriWriter<MocaRestUri> writer) {
        this.uriWriter = writer;
    }
}
