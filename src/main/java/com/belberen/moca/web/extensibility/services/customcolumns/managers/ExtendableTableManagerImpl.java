/*
 * Serves extendable table resources by running a server command through a configurable query and
 * mapping the returned rows onto ExtendableTable objects. The constructor sets the command names
 * and the column mapping once. listResources reads them back through the inherited getters, then
 * adds the request's filter, arguments and paging values before running the query. readResource
 * passes the key to the inherited lookup.
 */
package com.belberen.moca.web.extensibility.services.customcolumns.managers;

import com.belberen.moca.MocaResults;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.server.log.Log;
import com.belberen.moca.web.extensibility.services.customcolumns.resources.ExtendableTable;
import com.belberen.moca.web.extensibility.services.customcolumns.resources.ExtendableTablePK;
import com.belberen.moca.web.rest.managers.AbstractIdentifiableWebResourceManager;
import com.belberen.moca.web.rest.request.parameters.RequestContext;
import com.belberen.moca.web.rest.search.ConfigurableLsQuery;

import java.util.List;

public class ExtendableTableManagerImpl
        extends
        AbstractIdentifiableWebResourceManager<ExtendableTable, ExtendableTablePK>
        implements
            ExtendableTableManager
{
    private static final Log logger = Log.getLogger();

    public ExtendableTableManagerImpl()
    {
        // The read command is the same string as the list command, so changing one here without
        // the other makes reads and lists run different commands.
        setListCommand("list extendable tables");
        setReadCommand("list extendable tables");
        setListCommandColumnMapping("extendableTable");
    }

    @Override
    public List<ExtendableTable> listResources(RequestContext requestContext)
            throws Exception
    {
        logger.debug("listResources");

        // Each call takes a new query from the factory, and the filter, arguments and paging all
        // come from the given request context before the query runs.
        ConfigurableLsQuery query = webFactory.getConfigurableLsQuery();
        query.setCommand(getListCommand(requestContext));
        query.setColumnConfig(getListCommandColumnMapping());

        query.setFilterQueryString(requestContext);
        query.addArguments(requestContext
                .getRequestParameters(ExtendableTable.class));
        query.addContextVariables(requestContext.getPagingRequestParameters());
        // No rows found
        query.addCatch(NotFoundException.CODE);

        // res stays null if execute throws, so the finally block closes only results that were
        // actually returned; because closing happens after mapping, the mapping must finish
        // reading the rows before it returns.
        MocaResults res = null;
        try
        {
            res = query.execute();
            return webResourceUtil.mapMocaResultsToWebResource(res,
                    ExtendableTable.class);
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
    public ExtendableTable readResource(ExtendableTablePK pk) throws Exception
    {
        logger.debug("readResource");
        return readResource(pk, ExtendableTable.class);
    }
}
