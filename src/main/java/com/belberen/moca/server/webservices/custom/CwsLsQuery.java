package com.belberen.moca.server.webservices.custom;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.common.search.SearchUtils;
import com.belberen.moca.common.search.query.ExecutionCriteria;
import com.belberen.moca.common.search.query.InvalidQuerySortParameterParseException;
import com.belberen.moca.common.search.query.LsQuery;
import com.belberen.moca.common.search.query.parameter.SortParameter;
import com.belberen.moca.common.util.MocaCommandBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * CwsLsQuery is a {@link LsQuery} implementation that implements a
 * {@link CwsLsQuery#translateColumnsForSortParameters(List)} that understands
 * how to parse the CWS column configuration.
 */
public class CwsLsQuery extends LsQuery {
    
    /**
     * Defaults to an empty filter list so execute always has a parseable filter; the setter
     * restores it on null or empty input.
     */
    private String filterQueryString = "[]";
    /**
     * An empty string means no ordering; the setter maps null to this same value.
     */
    private String orderByQueryString = "";

    /**
     * Must be set through setMocaCommandBuilder before any command, argument, catch or getQuery
     * call, since every one of them uses it directly.
     */
    private MocaCommandBuilder mocaCommandBuilder;
    
    @Override
    protected List<SortParameter> translateColumnsForSortParameters(
            List<SortParameter> sortParameters) {
        // Turns the checked parse failure into CWSInvalidRequestException so callers get an
        // invalid-request error instead of a checked exception.
        try {
            return translateCWSColumnsForSortParameters(getColumnConfig(), 
                    sortParameters);
        }
        catch (InvalidQuerySortParameterParseException e) {
            throw new CWSInvalidRequestException(e);
        }
    }
    
    protected static List<SortParameter> translateCWSColumnsForSortParameters(
            Map<String, Object> columnConfig, List<SortParameter> sortParameters)
            throws InvalidQuerySortParameterParseException {
        // Copies the list because the traversal removes, inserts and replaces entries, and the
        // caller's list must stay untouched.
        sortParameters = new ArrayList<>(sortParameters);
        // Filter columns are expanded first, so sortColumns entries are then matched against
        // already expanded leaves and aliases.
        List<SortParameter> semiProcessed = translateCWSFilterColumns(
                columnConfig, sortParameters);
        List<SortParameter> fullyProcessed = translateCWSSortColumns(
                columnConfig, semiProcessed);
        
        // Any parameter still not marked translated after both passes matched no configured name,
        // so the whole sort is rejected.
        List<SortParameter> untranslated = fullyProcessed.stream()
                .filter(sp -> !sp.isTranslated())
                .collect(Collectors.toList());
        if (untranslated.size() > 0) {
            // Pluralises the message, e.g. two unknown names give "Unknown sort parameters [..]".
            throw new InvalidQuerySortParameterParseException("Unknown sort parameter"
                    + (untranslated.size() > 1 ? "s " : " ") + 
                    untranslated);
        }
        return fullyProcessed;
    }
    
    protected static synchronized List<SortParameter> translateCWSFilterColumns(
            Map<String, Object> columnConfig, List<SortParameter> sortParameters)
            throws InvalidQuerySortParameterParseException {
        
        // With no config nothing is translated; the caller then rejects any parameter not already
        // marked translated.
        if (columnConfig == null) {
            return sortParameters;
        }
        preorderTraverse(columnConfig, sortParameters, "columns");
        
        return sortParameters;
    }
    
    protected static synchronized List<SortParameter> translateCWSSortColumns(
            Map<String, Object> columnConfig, List<SortParameter> sortParameters)
            throws InvalidQuerySortParameterParseException {
        if (columnConfig == null) {
            return sortParameters;
        }
        preorderTraverse(columnConfig, sortParameters, "sortColumns");
        
        return sortParameters;
    }
    
    /**
     * preorderTraverse considers the base columns of a columnConfig map and
     * adds any leaves that may exist to the list of sortParameters. The
     * columnConfig map modeled after column config files. The config allows
     * different levels of naming. At any level, if there is a column attribute,
     * the names underneath that are used to map internal objects to their
     * appropriate names. For example:
     * location:
     *   columns:
     *     blocking_stack_indicator:
     *       alias: blocking_stack
     *     stack_depth: {}
     *     stackability_indicator: {}
     * In this example, the sort parameter "blocking_stack_indicator" would be
     * translated to "blocking_stack".
     */
    protected static void preorderTraverse(Map<String, Object> columnConfig, 
            List<SortParameter> sortParameters, String topLevelColumns)
            throws InvalidQuerySortParameterParseException {
        // The value under this key must be a map of column name to map, or the casts throw
        // ClassCastException.
        Map<String, Object> mainMap = (Map<String, Object>) columnConfig.get(topLevelColumns);
        if (mainMap != null) {
            for (Map.Entry<String, Object> entry : mainMap.entrySet()) {
                String columnName = entry.getKey();
                // An empty config entry such as "stack_depth: {}" is an empty map; a null value
                // would fail at columnMap.get below.
                Map<String, Object> columnMap = (Map<String, Object>) entry.getValue();
                
                SortParameter sortParameter = containedInList(sortParameters, columnName);
                if (sortParameter != null) {
                    // The position is taken before removal so the leaves land where the grouped
                    // column stood, keeping sort priority.
                    int index = sortParameters.indexOf(sortParameter);
                    // If there are columns, there are leaves that may be included in the list
                    Map<String, Object> subColumns = (Map<String, Object>) columnMap.get("columns");
                    if (subColumns != null) {
                        // Remove the sort parameter we are replacing
                        sortParameters.remove(sortParameter);
                        // Each leaf inherits the direction of the group it replaces.
                        addLeaves(sortParameters, sortParameter.getDirection(), subColumns, index);
                    }
                    // Otherwise if no subcolumns, this is a leaf, leaf could have an alias
                    // or no alias.
                    // If the alias is null, then this column is a leaf and can be in the list!
                    // e.g. if the sort parameter is "site_name", there are no leaves
                    // For example, with the config:
                    //  columns:
                    //      main:
                    //        columns:
                    //          complex: {}
                    //          item_name:
                    //            alias: name
                    //          site_name: {}
                    //          location:
                    //            columns:
                    //              location_name: {}
                    // In this case the column keeps its own name
                    else {
                        String alias = (String) columnMap.get("alias");
                        if (alias != null) {
                            // The replacement is marked translated; a matched leaf without an
                            // alias keeps its name and is marked translated too.
                            sortParameters.set(index, new SortParameter(alias, 
                                    sortParameter.getDirection(), true));
                        }
                        else {
                            sortParameters.set(index, new SortParameter(columnName, 
                                    sortParameter.getDirection(), true));
                        }
                    }
                }
                // Search for nested attributes
                translateCWSFilterColumns(columnMap, sortParameters);
            }
        }
    }
    
    @Override
    public String getQuery() {
        return mocaCommandBuilder.toString();
    }
    
    public void setCommand(String command) {
        mocaCommandBuilder.setCommand(command);
    }
    
    public void addArgument(Object argument) {
        mocaCommandBuilder.addArgument(argument);
    }
    
    public void addArgument(String name, Object value) {
        mocaCommandBuilder.addArgument(name, value);
    }
    
    public void addArguments(Collection<?> arguments) {
        mocaCommandBuilder.addArguments(arguments);
    }
    
    public void addArguments(Map<String, Object> args) {
        mocaCommandBuilder.addArguments(args);
    }
    
    public void setFilterQueryString(String filterQueryString) {
        // Null and empty both fall back to "[]", so the stored value is never null or empty.
        if (filterQueryString == null || filterQueryString.isEmpty()) {
            this.filterQueryString = "[]";
        }
        else {
            this.filterQueryString = filterQueryString;
        }
    }
    
    public String getFilterQueryString() {
        return this.filterQueryString;
    }
    
    public String getOrderByQueryString() {
        return this.orderByQueryString;
    }
    
    public void setOrderByQueryString(String orderByQueryString) {
        // Null and empty both collapse to "", so the stored value is never null.
        if (orderByQueryString == null || orderByQueryString.isEmpty()) {
            this.orderByQueryString = "";
        }
        else {
            this.orderByQueryString = orderByQueryString;
        }
    }
    
    public MocaResults execute() throws MocaException {
        // Both strings are parsed on every call, so a malformed filter or order-by fails here at
        // execution, not in the setters.
        return this.execute(ExecutionCriteria.builder()
                .filterByQuery(SearchUtils.parseFilterQueryString(this.filterQueryString))
                .sortParameters(SearchUtils.parseOrderByQueryString(this.orderByQueryString))
                .build());
    }
    
    public void addCatch(String errorCode) {
        mocaCommandBuilder.addCatch(errorCode);
    }
    
    public void addCatch(int errorCode) {
        mocaCommandBuilder.addCatch(errorCode);
    }
    
    public void setMocaCommandBuilder(
            MocaCommandBuilder mocaCommandBuilder) {
        this.mocaCommandBuilder = mocaCommandBuilder;
    }
}
