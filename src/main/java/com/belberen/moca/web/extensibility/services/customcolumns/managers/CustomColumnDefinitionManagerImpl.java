/*
 * Runs the MOCA commands behind the custom column definition resource. The constructor registers
 * one command string for each operation, plus the column mapping used to turn list results into
 * resources. Each method builds a query or command, passes request or resource values as
 * arguments, executes it and maps the MocaResults rows to CustomColumnDefinition objects, closing
 * the results in a finally block. The base class fields webFactory and webResourceUtil are
 * dereferenced by these methods, so they must be set before any call.
 */
package com.belberen.moca.web.extensibility.services.customcolumns.managers;

import com.belberen.moca.MocaResults;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.common.util.MocaCommandBuilder;
import com.belberen.moca.web.extensibility.services.customcolumns.resources.CustomColumnDefinition;
import com.belberen.moca.web.extensibility.services.customcolumns.resources.CustomColumnDefinitionPK;
import com.belberen.moca.web.rest.managers.AbstractIdentifiableWebResourceManager;
import com.belberen.moca.web.rest.request.parameters.RequestContext;
import com.belberen.moca.web.rest.search.ConfigurableLsQuery;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CustomColumnDefinitionManagerImpl
        extends AbstractIdentifiableWebResourceManager<CustomColumnDefinition, CustomColumnDefinitionPK>
        implements CustomColumnDefinitionManager 
{

    private static final Logger logger = LogManager.getLogger();

    public CustomColumnDefinitionManagerImpl() 
    {
        logger.debug("CustomColumnDefinitionManagerImpl");
        
        this.setListCommand("list custom column definitions");
        // The read command is the list command with a where clause on column_name added, unlike
        // the table manager, whose read command has no clause.
        this.setReadCommand("list custom column definitions where @+column_name");
        this.setCreateCommand("create custom column definition");
        this.setUpdateCommand("change custom column definition");
        this.setDeleteCommand("remove custom column definition");

        // listResources reads this mapping back through getListCommandColumnMapping and hands it
        // to the query as its column config.
        this.initializeListCommandColumnMapping();
    }    
    
    @Override
    public List<CustomColumnDefinition> listResources(final RequestContext requestContext)
            throws Exception
    {
        logger.debug("listResources");

        // A ConfigurableLsQuery is used here instead of a plain command builder so that the
        // request's filter string and paging parameters reach the list command.
        ConfigurableLsQuery lsQuery = webFactory.getConfigurableLsQuery();
        lsQuery.setCommand(getListCommand(requestContext));
        
        lsQuery.setColumnConfig(getListCommandColumnMapping());
        lsQuery.setFilterQueryString(requestContext);
        lsQuery.addContextVariables(requestContext.getPagingRequestParameters());
        
        // Request parameters that match CustomColumnDefinition properties become command
        // arguments, on top of the filter and paging values added above.
        lsQuery.addArguments(requestContext.getRequestParameters(CustomColumnDefinition.class));
        // -1403: no rows found
        lsQuery.addCatch(NotFoundException.CODE);

        // res starts as null, so the finally block closes results only when execute has returned;
        // if execute throws, there is nothing to close.
        MocaResults res = null;
        try 
        {
            res = lsQuery.execute();
            // Because the not-found code is caught, a filter that matches nothing does not end in
            // NotFoundException here.
            List<CustomColumnDefinition> resources = this.webResourceUtil.mapMocaResultsToWebResource(res,
                    CustomColumnDefinition.class);
            return resources;
        } 
        finally 
        {
            if (res != null) 
            {
                res.close();
            }
        }
    }

    @Override
    public CustomColumnDefinition readResource(final CustomColumnDefinitionPK pk)
            throws Exception
    {
        logger.debug("readResource");
        // Delegates to the base class overload that takes the resource class; nothing is specific
        // to definitions here.
        CustomColumnDefinition resource = this.readResource(pk, CustomColumnDefinition.class);
        return resource;
    }

    @Override
    public CustomColumnDefinition createResource(final CustomColumnDefinition resource, final RequestContext requestContext)
            throws Exception 
    {
        logger.debug("createResource");

        // A plain command: the resource's properties, mapped to column names, become its
        // arguments.
        MocaCommandBuilder builder = this.webFactory.getMocaCommandBuilder();
        builder.setCommand(getCreateCommand(resource));
        builder.addArguments(webResourceUtil.mapPropertiesToColumns(resource));

        MocaResults res = null;
        try 
        {
            res = builder.execute();
            List<CustomColumnDefinition> resources = this.webResourceUtil.mapMocaResultsToWebResource(res, 
                    CustomColumnDefinition.class);
            // Exactly one returned row is taken as the created definition. Zero rows, or two or
            // more, log the same warning and fall through to return null, so callers must allow
            // for null.
            if (resources.size() == 1) 
            {
                return resources.get(0);
            } 
            else 
            {
                logger.warn("No rows returned when attempting to create a Custom Column");
            }
        } 
        finally 
        {
            if (res != null) 
            {
                res.close();
            }
        }
        // Reached only when the create command returned some count of rows other than one.
        return null;
    }

    @Override
    public void updateResource(final CustomColumnDefinition resource, final RequestContext requestContext) throws Exception 
    {
        logger.debug("updateResource");

        MocaCommandBuilder builder = this.webFactory.getMocaCommandBuilder();
        builder.setCommand(getUpdateCommand(resource));
        builder.addArguments(webResourceUtil.mapPropertiesToColumns(resource));

        MocaResults res = null;
        try 
        {
            // The update's result rows are never read, only closed; an error from the command
            // propagates to the caller.
            res = builder.execute();
        } 
        finally 
        {
            if (res != null) 
            {
                res.close();
            }
        }
    }

    @Override
    public void deleteResource(final CustomColumnDefinitionPK pk, final RequestContext requestContext) throws Exception 
    {
        logger.debug("deleteResource");
        // Removes only the definition itself; dropping the column from its tables is done
        // beforehand by the controller through the table manager.
        this.deleteResource(pk, CustomColumnDefinition.class, requestContext);
    }

    private void initializeListCommandColumnMapping() 
    {
        logger.debug("initializeListCommandColumnMapping");
        // The key customColumnDefinition selects the column mapping that listResources passes to
        // its query.
        this.setListCommandColumnMapping("customColumnDefinition");
    }
}
