/*
 * Exposes the placements of custom columns on tables as a generic REST resource under
 * /customColumnTables, for users with the optMocaAdmin option. This class defines no handler
 * methods itself. It supplies the base path and passes the CustomColumnTableManager to the base
 * controller, whose operations then run through it.
 */
package com.belberen.moca.web.extensibility.services.customcolumns.controllers;

import com.belberen.moca.servlet.authorization.Authorization;
import com.belberen.moca.web.extensibility.services.customcolumns.managers.CustomColumnTableManager;
import com.belberen.moca.web.extensibility.services.customcolumns.resources.CustomColumnTable;
import com.belberen.moca.web.extensibility.services.customcolumns.resources.CustomColumnTablePK;
import com.belberen.moca.web.rest.controllers.AbstractIdentifiableWebResourceController;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping(CustomColumnTableController.BASE_RESOURCE_PATH)
@Authorization(options = "optMocaAdmin")
public class CustomColumnTableController
        extends AbstractIdentifiableWebResourceController<CustomColumnTable, CustomColumnTablePK> 
{

    protected final static String BASE_RESOURCE_PATH = "/customColumnTables";
    
    @Override
    public String getBaseResourcePath() 
    {
        return BASE_RESOURCE_PATH;
    }

    /**
     * Can't access the CustomColumnTableManager interface from the base controller
     * constructor, so set at runtime
     */    
    @Autowired
    public void setCustomColumnTableManager(final CustomColumnTableManager manager) 
    {
        // This is the same manager interface the definition controller uses for its column/tables
        // endpoints, so both routes run the same MOCA commands.
        super.setBaseResourceManager(manager);
    }
}
