/*
 * Runs the MOCA commands behind custom column placements. Listing and reading both use "list
 * custom column tables", creating runs "create custom column" with the resource's mapped
 * properties, and the definition-keyed delete lists every table carrying a column and runs "drop
 * custom column" for each one. List and create results are mapped to CustomColumnTable objects and
 * closed in finally blocks.
 */
package com.belberen.moca.web.extensibility.services.customcolumns.managers;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.common.util.MocaCommandBuilder;
import com.belberen.moca.web.extensibility.services.customcolumns.resources.CustomColumnDefinitionPK;
import com.belberen.moca.web.extensibility.services.customcolumns.resources.CustomColumnTable;
import com.belberen.moca.web.extensibility.services.customcolumns.resources.CustomColumnTablePK;
import com.belberen.moca.web.rest.managers.AbstractIdentifiableWebResourceManager;
import com.belberen.moca.web.rest.request.parameters.RequestContext;

import java.util.List;
import java.util.Locale;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CustomColumnTableManagerImpl
        extends AbstractIdentifiableWebResourceManager<CustomColumnTable, CustomColumnTablePK>
        implements CustomColumnTableManager 
{

    private static final Logger logger = LogManager.getLogger();

    public CustomColumnTableManagerImpl() {
        logger.debug("CustomColumnTableManagerImpl");
        
        this.setListCommand("list custom column tables");
        // The read command is the list command with no where clause added, unlike the definition
        // manager's read command.
        this.setReadCommand("list custom column tables");
        this.setCreateCommand("create custom column");
        // No update command is registered here, unlike the definition manager.
        this.setDeleteCommand("drop custom column");
    }

    @Override
    public List<CustomColumnTable> listResources(final RequestContext requestContext)
            throws Exception {
        logger.debug("listResources");

        // A plain command builder rather than a ConfigurableLsQuery, so no filter string or paging
        // parameters from the request are applied here.
        MocaCommandBuilder cmdBuilder = this.webFactory.getMocaCommandBuilder();
        cmdBuilder.setCommand(getListCommand(requestContext));

        // Only request parameters that match CustomColumnTable properties become arguments, such
        // as the columnName the controller sets from the path.
        cmdBuilder.addArguments(requestContext.getRequestParameters(CustomColumnTable.class));
        // -1403: no rows found
        cmdBuilder.addCatch(NotFoundException.CODE);

        MocaResults res = null;
        try {
            res = cmdBuilder.execute();
            List<CustomColumnTable> resources = this.webResourceUtil.mapMocaResultsToWebResource(res,
                    CustomColumnTable.class);
            return resources;
        } finally {
            if (res != null) {
                res.close();
            }
        }
    }

    @Override
    public CustomColumnTable readResource(final CustomColumnTablePK pk)
            throws Exception {
        logger.debug("readResource");
        // Delegates to the base class overload that takes the resource class.
        CustomColumnTable resource = this.readResource(pk, CustomColumnTable.class);
        return resource;
    }

    @Override
    public CustomColumnTable createResource(final CustomColumnTable resource, final RequestContext requestContext) throws Exception {
        logger.debug("createResource");

        MocaCommandBuilder builder = this.webFactory.getMocaCommandBuilder();
        builder.setCommand(getCreateCommand(resource));
        builder.addArguments(webResourceUtil.mapPropertiesToColumns(resource));

        MocaResults res = null;
        try {
            res = builder.execute();
            List<CustomColumnTable> resources = this.webResourceUtil.mapMocaResultsToWebResource(res, CustomColumnTable.class);
            // Follows the same rule as the definition create: exactly one row is returned as the
            // new placement; any other count logs a warning and leads to null.
            if (resources.size() == 1) {
                return resources.get(0);
            } else {
                logger.warn("No rows returned when attempting to create a Custom Column");
            }
        } finally {
            if (res != null) {
                res.close();
            }
        }
        return null;
    }

    @Override
    public void delete(final CustomColumnDefinitionPK id, final RequestContext requestContext) throws MocaException {

        MocaResults res = null;
        MocaCommandBuilder cmdBuilder = this.webFactory.getMocaCommandBuilder();
        // Finds the tables that carry this column, using only the column name from the definition
        // key.
        cmdBuilder.setCommand("list custom column tables");
        cmdBuilder.addArgument("column_name", id.getColumnName());
        // Catching the no-rows code keeps a column that is on no table from failing here, so the
        // controller can go on to delete the definition.
        cmdBuilder.addCatch("-1403");
        res = cmdBuilder.execute();
        while (res.next()) {
            String table = res.getString("table_name").toLowerCase(Locale.ROOT);
            // A new builder is taken for each drop, so no command, argument or catch carries
            // over from an earlier pass.
            cmdBuilder = this.webFactory.getMocaCommandBuilder();
            // Each table is dropped by its own command. If one drop throws, the remaining tables
            // are left as they are and the exception reaches the controller before the definition
            // is deleted.
            cmdBuilder.setCommand("drop custom column");
            cmdBuilder.addArgument("table_name", table);
            cmdBuilder.addArgument("column_name", id.getColumnName());
            cmdBuilder.execute();
        }
    }
    
    @Override
    public void deleteResource(final CustomColumnTablePK pk, final RequestContext requestContext) throws Exception 
    {
        logger.debug("deleteResource");
        // Generic delete of a single placement by its table key; it is separate from the
        // definition-keyed delete above and drops nothing itself.
        this.deleteResource(pk, CustomColumnTable.class, requestContext);
    }
}
