/*
 * Provides a REST resource for extendable tables under /extendableTables, open only to users with
 * the optMocaAdmin option. It adds no operations of its own. The generic base controller does the
 * work through the ExtendableTableManager handed to it at injection time. The list endpoint is
 * overridden only to place paging limits on it.
 */
package com.belberen.moca.web.extensibility.services.customcolumns.controllers;

import com.belberen.moca.servlet.authorization.Authorization;
import com.belberen.moca.web.extensibility.services.customcolumns.managers.ExtendableTableManager;
import com.belberen.moca.web.extensibility.services.customcolumns.resources.ExtendableTable;
import com.belberen.moca.web.extensibility.services.customcolumns.resources.ExtendableTablePK;
import com.belberen.moca.web.rest.controllers.AbstractIdentifiableWebResourceController;
import com.belberen.moca.web.rest.request.parameters.RequestContext;
import com.belberen.moca.web.rest.response.paging.annotations.PagedResponse;
import com.belberen.moca.web.rest.response.returnvaluehandlers.annotations.WebResourceResponseBody;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseStatus;

@Controller
@RequestMapping(ExtendableTableController.BASE_RESOURCE_PATH)
@Authorization(options = "optMocaAdmin")
public class ExtendableTableController
        extends AbstractIdentifiableWebResourceController<ExtendableTable, ExtendableTablePK> 
{

    /**
     * Used by the class-level mapping and returned by getBaseResourcePath, so any change here
     * moves every endpoint of this controller.
     */
    protected final static String BASE_RESOURCE_PATH = "/extendableTables";
    
    @Override
    public String getBaseResourcePath() 
    {
        return BASE_RESOURCE_PATH;
    }

    /**
     * Can't access the ExtendableTableManager interface from the base controller
     * constructor, so set at runtime
     */    
    @Autowired
    public void setExtendableTableManager(final ExtendableTableManager manager) 
    {
        // The manager is passed only to the base class, and this class keeps no reference of its
        // own, so every operation goes through the base controller.
        super.setBaseResourceManager(manager);
    }

    @Override
    @RequestMapping(method = RequestMethod.GET)
    @ResponseStatus(HttpStatus.OK)
    @PagedResponse(defaultLimit = 50, maxLimit = 200)
    @WebResourceResponseBody
    public List<ExtendableTable> list(RequestContext requestContext) throws Exception
    {
    	// A request without a limit gets 50 rows, and one asking for more than 200 gets 200 at
    	// most. The list itself is passed through from the base class unchanged.
    	List<ExtendableTable> child = super.list(requestContext);
    	return child;
    }    
    
}
