package com.belberen.moca.components.extensibility;

import com.google.common.collect.Sets;
import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaValue;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.common.DomainFactory;
import com.belberen.moca.common.util.MocaCommandBuilder;
import com.belberen.moca.common.util.MocaCommandBuilderImpl;
import com.belberen.moca.db.extensibility.ExtendableTableExclusionFilter;

import java.util.Collection;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Runs the extendable-table listing query with its branches for Oracle and SQL Server, taking
 * paging, exclusions and the optional filter clause from the context.
 */
public class ExtendableTableService {

    /**
     * The name of the variable containing the filter query.
     */
    private static final String REFS_FILTER_BY_CLAUSE_VAR_NAME = "filterByClause";
    

    /**
     * List extendable tables of this MOCA instance.
     * 
     * @param context the MocaContext
     * @param tableName an optional table name to filter the results, pass an empty string for no
     *                  filtering
     * @return a MocaResults wrapping a ResultSet containing the list of tables and their
     *         descriptions
     * @throws MocaException when an error occurs when executing the query listing the extendable
     *         tables
     */
    public MocaResults listExtendableTables(MocaContext context, String tableName) throws MocaException {
        // @tableExclusions and @filterByClause are inserted raw after WHERE and AND, so both must
        // always hold a valid SQL condition, never an empty string.
        MocaCommandBuilder cmdBuilder = new MocaCommandBuilderImpl();
        //@formatter:off
        cmdBuilder.setCommand(
              "if (dbtype = 'ORACLE')" +
              "{" +
                   "[/*#limit=@offset,@limit,true*/ " +
                      "SELECT ut.table_name, " +
                             "ut.table_comment " +
                        "FROM ( " +
                              "SELECT LOWER(t.table_name) table_name, " +
                                      "c.comments table_comment " +
                                 "FROM user_tables t " +
                            "LEFT JOIN user_tab_comments c " +
                                   "ON t.table_name = c.table_name " +
                              ") ut " +
                       "WHERE @tableExclusions:raw " +
                        "AND @+ut.table_name " +
                        "AND @filterByClause:raw " +
                    "ORDER BY ut.table_name " +
                    "] " +
              "}" +
              "else if (dbtype = 'MSSQL')" +
              "{" +
                   "[/*#limit=@offset,@limit,true*/ " +
                      "SELECT LOWER(ut.table_name) table_name, " + 
                             "(SELECT CAST(value as varchar(/*#nobind*/512/*#bind*/)) table_comment " +
                                "FROM ::fn_listextendedproperty('MS_Description', 'user', 'dbo', 'table', ut.table_name, NULL, NULL)) table_comment " + 
                        "FROM information_schema.tables ut " +
                       "WHERE @tableExclusions:raw " +
                         "AND ut.table_type = 'BASE TABLE' " +
                         "AND @+ut.table_name " +
                         "AND @filterByClause:raw " +
                    "ORDER BY ut.table_name " +
                    "] " +
              "}"
            );
        //@formatter:on


        cmdBuilder.addCatch(NotFoundException.CODE);
        // Limit and offset are always supplied, with defaults, because the #limit hint in both
        // branches reads @offset and @limit.
        cmdBuilder.addContextValues(getPageLimitAndOffset(context));
        // The exclusion set is read again on every call, so a change to the filter shows up in the
        // next listing.
        cmdBuilder.addContextValue("tableExclusions", getExclusionFilterString());
        cmdBuilder.addContextValue(REFS_FILTER_BY_CLAUSE_VAR_NAME,
                getQueryFilter(context));
        // table_name is added only when given, lowercased with Locale.ROOT to match the lowercased
        // names the query returns.
        if(!StringUtils.isEmpty(tableName)) {
            cmdBuilder.addContextValue("table_name", tableName.toLowerCase(Locale.ROOT));
        }
        
        // NotFoundException is caught, so a query that finds no tables returns empty results
        // instead of throwing.
        return cmdBuilder.execute();
    }

    /**
     * Method to see if limit and offset variables were passed in the context.
     *
     * @param context - the MocaContext
     * @return - set of pagination arguments
     */
    private Collection<MocaArgument> getPageLimitAndOffset(MocaContext context) {
        // Both arguments are always present because each getter falls back to a default.
        return Sets.newHashSet(getPageLimit(context), getPageOffset(context));
    }

    /**
     * Method to get page limit.
     *
     * @param context - the MocaContext
     * @return - limit argument
     */
    private MocaArgument getPageLimit(MocaContext context) {
        // Without a limit on the stack, the page size is large enough to return every row.
        int value = Integer.MAX_VALUE - 1;
        MocaValue limit = context.getStackVariable("limit");
        if (limit != null) {
            value = limit.asInt();
        }
        return new MocaArgument("limit", value);
    }

    /**
     * Method to get page offset.
     *
     * @param context - the MocaContext
     * @return - offset argument
     */
    private MocaArgument getPageOffset(MocaContext context) {
        // Without an offset, paging starts at the first row.
        int value = 0;
        MocaValue offset = context.getStackVariable("offset");
        if (offset != null) {
            value = offset.asInt();
        }
        return new MocaArgument("offset", value);
    }
    
     /**
     * generates the exclusion filter string in the format ut.table_name NOT IN ('table1', 'table2' ...)
     * 
     * @return the filter string
     */
    private String getExclusionFilterString() {
        // The exclusions come from the extendableTableExclusionFilter bean each time the listing
        // runs.
        Set<String> exclusions = DomainFactory.get(ExtendableTableExclusionFilter.class,
                "extendableTableExclusionFilter").getExclusions();
        if(exclusions.isEmpty()) {
            // An empty set yields an always-true condition, because the query needs a predicate at
            // this position.
            return " 1 = 1 ";
        }
        // Example: exclusions {"FOO", "bar"} give " ut.table_name NOT IN ('foo','bar')", in set
        // iteration order.
        StringBuilder builder = new StringBuilder(" ut.table_name NOT IN (");
        for(String exclusion : exclusions) {
            builder.append('\'' + exclusion.toLowerCase(Locale.ROOT) + "',");
        }
        // Remove the last comma
        builder.deleteCharAt(builder.length() - 1);
        builder.append(')');
        return builder.toString();
    }
    
    /**
     * Convenience private method that retrieves the Moca filter query.
     * Returns " 1 = 1 " if no filter query was found.
     *
     * @param context the command context
     * @return the current filter query
     */
    private String getQueryFilter(MocaContext context) {
        // A missing or empty filterByClause falls back to the always-true condition, because the
        // value is inserted raw into the WHERE clause.
        MocaValue filterByClause = context.getStackVariable(REFS_FILTER_BY_CLAUSE_VAR_NAME);
        if (filterByClause != null) {
            String filterString = filterByClause.asString();
            if (!StringUtils.isEmpty(filterString)) {
                return filterString;
            }
        }
        return " 1 = 1 ";
    }

}
