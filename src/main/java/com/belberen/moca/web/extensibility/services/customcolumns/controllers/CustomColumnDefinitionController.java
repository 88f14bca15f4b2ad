/*
 * Provides REST endpoints for custom column definitions under /customColumnDefinitions, open only
 * to users with the optMocaAdmin option. Listing, reading, creating and updating come from
 * AbstractIdentifiableWebResourceController, which works through the CustomColumnDefinitionManager
 * injected as its base manager. Where a column has been placed on tables is served through a
 * separate CustomColumnTableManager. Deleting a definition first drops the column from every table
 * it was added to, and only then removes the definition row.
 */
package com.belberen.moca.web.extensibility.services.customcolumns.controllers;

import com.mangofactory.swagger.annotations.ApiIgnore;
import com.belberen.moca.exceptions.InvalidArgumentException;
import com.belberen.moca.server.log.Log;
import com.belberen.moca.server.webservices.custom.PrimaryCRUDAction;
import com.belberen.moca.servlet.authorization.Authorization;
import com.belberen.moca.web.extensibility.services.customcolumns.managers.CustomColumnDefinitionManager;
import com.belberen.moca.web.extensibility.services.customcolumns.managers.CustomColumnTableManager;
import com.belberen.moca.web.extensibility.services.customcolumns.resources.CustomColumnDefinition;
import com.belberen.moca.web.extensibility.services.customcolumns.resources.CustomColumnDefinitionPK;
import com.belberen.moca.web.extensibility.services.customcolumns.resources.CustomColumnTable;
import com.belberen.moca.web.rest.controllers.AbstractIdentifiableWebResourceController;
import com.belberen.moca.web.rest.request.parameters.RequestContext;
import com.belberen.moca.web.rest.response.paging.annotations.PagedResponse;
import com.belberen.moca.web.rest.response.returnvaluehandlers.annotations.WebResourceResponseBody;
import com.wordnik.swagger.annotations.ApiOperation;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseStatus;

@Controller
@RequestMapping(CustomColumnDefinitionController.BASE_RESOURCE_PATH)
@Authorization(options = "optMocaAdmin")
public class CustomColumnDefinitionController
        extends AbstractIdentifiableWebResourceController<CustomColumnDefinition, CustomColumnDefinitionPK>
{

    /**
     * This is the same prefix CustomColumnController maps, so the mappings of both controllers
     * live under one path.
     */
    protected final static String BASE_RESOURCE_PATH = "/customColumnDefinitions";
    
    /**
     * Filled by setter injection and null until Spring calls setCustomColumnTableManager; the
     * tables endpoints and delete all dereference it.
     */
    private CustomColumnTableManager customColumnTableManager;
    private static final Log logger = Log.getLogger();
    
    @Override
    public String getBaseResourcePath() 
    {
        return BASE_RESOURCE_PATH;
    }

    
    /**
     * Can't access the CustomColumnDefinitionManager interface from the base controller constructor, so set at runtime
     * @param manager
     */
    @Autowired
    public void setCustomColumnDefinitionManager(final CustomColumnDefinitionManager manager)
    {
        // The manager goes only to the base class; this class keeps no field for it, and
        // super.list and deleteResource below run through the base class.
        super.setBaseResourceManager(manager);
    }    
    
    @Autowired
    public void setCustomColumnTableManager(final CustomColumnTableManager manager)
    {
        customColumnTableManager = manager;
    }    
    
    /**
     * Overridden only to add paging, with 50 rows by default and 200 at most per page; the list is
     * returned exactly as the base class builds it.
     */
    @Override
    @RequestMapping(method = RequestMethod.GET)
    @ResponseStatus(HttpStatus.OK)
    @PagedResponse(defaultLimit = 50, maxLimit = 200)
    @WebResourceResponseBody
    public List<CustomColumnDefinition> list(RequestContext requestContext) throws Exception
    {
        List<CustomColumnDefinition> child = super.list(requestContext);
        return child;
    }
    
    @RequestMapping(method = RequestMethod.GET, value = "{column}/tables")
    @ResponseStatus(HttpStatus.OK)
    @WebResourceResponseBody
    public List<CustomColumnTable> getCustomColumnTables(RequestContext requestContext, @PathVariable("column") final String columnName)
            throws Exception 
    {
        // The path segment is placed in the request parameters as columnName, so GET
        // /customColumnDefinitions/myCol/tables lists only the tables that carry myCol.
        requestContext.setRequestParameter("columnName", columnName);
        List<CustomColumnTable> child = customColumnTableManager.listResources(requestContext);
        return child;
    }  
    
    @RequestMapping(value = "{column}/tables", method = RequestMethod.POST)
    @ResponseStatus(HttpStatus.CREATED)
    @WebResourceResponseBody
    public CustomColumnTable addToTable(final RequestContext requestContext, @PathVariable("column") final String columnName,
            @RequestBody CustomColumnTable resource) throws Exception 
    {
        // The column named in the path must equal the body's columnName. A POST to colA/tables
        // with columnName "colB" logs at debug level and throws InvalidArgumentException before
        // anything is created. A null columnName in the body fails this check as well.
        if (!columnName.equals(resource.getColumnName()))
        {
            logger.debug("CustomColumnTable {column} path variable value [" + columnName 
                    + "] does not match resource value [" + resource.getColumnName() + "]");
            throw new InvalidArgumentException("columnName");
        }
        // The value passed back is whatever createResource returns, which is null when the create
        // command yields anything other than exactly one row.
        resource = customColumnTableManager.createResource(resource, requestContext);
        return resource;
    }
    
    /**
     * Method for deleting a custom column defined in the definition table
     * @param id             key of the column definition to be deleted
     * @param requestContext request context
     * @throws Exception
     */

    @Override
    @ApiOperation(value = "delete", notes = "Delete custom column for table.")
    @RequestMapping(value = "/{id}", method = RequestMethod.DELETE)
    @ResponseStatus(HttpStatus.OK)
    @PrimaryCRUDAction
    public void delete(final @PathVariable CustomColumnDefinitionPK id, @ApiIgnore final RequestContext requestContext) throws Exception 
    {
        // The column is dropped from its tables before the definition is removed. If a drop
        // throws, deleteResource is never reached and the definition row stays.
        customColumnTableManager.delete(id, requestContext);
        deleteResource(id, requestContext);
    }    
    
}
