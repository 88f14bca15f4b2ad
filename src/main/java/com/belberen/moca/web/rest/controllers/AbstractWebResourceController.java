package com.belberen.moca.web.rest.controllers;

import com.mangofactory.swagger.annotations.ApiIgnore;
import com.belberen.moca.server.webservices.custom.PrimaryCRUDAction;
import com.belberen.moca.web.rest.managers.WebResourceManager;
import com.belberen.moca.web.rest.request.parameters.RequestContext;
import com.belberen.moca.web.rest.resources.WebResource;
import com.belberen.moca.web.rest.resources.utils.WebResourceUtil;
import com.belberen.moca.web.rest.response.returnvaluehandlers.annotations.WebResourceResponseBody;
import com.belberen.moca.web.rest.utils.LinkBuilder;
import com.wordnik.swagger.annotations.ApiOperation;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * Abstract Class WebResourceController will hold all common logic surrounding data objects between the plain old java objects
 * and Json/XML
 *
 * @param <ResourceType> type of web resource
 */
public abstract class AbstractWebResourceController<ResourceType extends WebResource> extends AbstractController implements WebResourceController<ResourceType> {

    /**
     * These are filled by autowiring for every subclass, so subclasses can use them without wiring
     * them.
     */
    protected WebResourceUtil _webResourceUtil;
    protected LinkBuilder _linkBuilder;
    /**
     * This must be set through setBaseResourceManager, usually from a subclass, before list is
     * called. Otherwise listResources throws a NullPointerException.
     */
    protected WebResourceManager<ResourceType> _baseResourceManager;

    /**
     * Returns a list of resources
     * @param requestContext the request context
     * @return
     *        A list of resources if found
     * @throws Exception If anything bad happens
     */
    @ApiOperation(value="list",notes="List existing resources.")
    @RequestMapping(method=RequestMethod.GET)
    @ResponseStatus(HttpStatus.OK)
    @PrimaryCRUDAction
    @WebResourceResponseBody
    public List<ResourceType> list(@ApiIgnore RequestContext requestContext) throws  Exception {
        // This maps GET on the controller root, while PK-based GETs live under /{id} in the
        // identifiable subclass.
        return listResources(requestContext);
    }

    @Override
    public List<ResourceType> listResources(RequestContext requestContext) throws Exception {
        return _baseResourceManager.listResources(requestContext);
    }

    /**
     * Sets the appropriate base resource manager for managing data
     * @param resourceManager The given manager for manipulating the underlying data
     */
    protected void setBaseResourceManager(WebResourceManager<ResourceType> resourceManager) {
        // The identifiable subclass overrides this method to also set its own typed copy of the
        // field.
        _baseResourceManager = resourceManager;
    }

    // Taking advantage of auto wiring making sure that ALL instances
    // inject these beans

    /**
     * Sets the appropriate WebResourceUtil for converting user specified information into a WebResourcePK usable by the underlying manager
     * @param webResourceUtil Given WebResourceUtil
     */
    @Autowired
    public void setWebResourceUtil(WebResourceUtil webResourceUtil) {
        this._webResourceUtil = webResourceUtil;
    }

    /**
     * Sets the appropriate LinkBuilder for building links across web resources
     * @param builder Given LinkBuilder to help build proper links
     */
    @Autowired
    public void setLinkBuilder(LinkBuilder builder) {
        this._linkBuilder = builder;
    }

}
