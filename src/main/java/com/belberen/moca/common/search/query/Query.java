package com.belberen.moca.common.search.query;

import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.common.search.AuthorizationProvider;
import com.belberen.moca.common.search.SearchUtils;
import com.belberen.moca.common.search.query.parameter.SortParameter;
import com.belberen.moca.common.search.query.restriction.AuthorizationRestriction;
import com.belberen.moca.common.search.query.restriction.BadRestrictionException;
import com.belberen.moca.common.search.query.restriction.Restrictions;
import com.belberen.moca.common.search.query.restriction.builder.Builder;
import com.belberen.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A query object. A Query is used by the search services to build a search
 * from filter, authorization and sort criteria and return any results.
 * 
 */
public abstract class Query<Q, E, R> {
    protected Map<String, Object> columnConfig;
    protected ColumnMappingProvider provider;
    /** The restriction builder to use to apply restrictions to the query */
    protected Builder<?> builder;
    /** The bind parameters for the query */
    protected Map<String, Object> namedParameters = new HashMap<String, Object>();
    /** The authorization Provider for this query */
    protected AuthorizationProvider authorizationProvider;
    
    private static Logger _logger = LogManager.getLogger(Query.class);
    
    public Query() {
        this(ColumnMappingProvider.getProvider());
    }
    
    public Query(ColumnMappingProvider provider) {
        this.provider = provider;
    }

    /**
     * Used to retrieve the java query object. Implement this in a subclass with
     * a subclass specific type.
     * 
     * @return the java query object
     */
    public abstract Q getQuery();
    
    /**
     * Returns a restriction builder for this query
     * @return a restriction builder
     */
    public abstract Builder<?> getRestrictionBuilder();
    
    /**
     * Adds the given criteria to the query
     * @param filterRestrictions the criteria to translate to a criteria
     * @param authorizationRestrictions the authorization restrictions to 
     * translate to a criteria
     * @param sortParameters The sort parameters to use
     * @throws BadRestrictionException 
     * @return this query
     */
    public abstract E addRestrictions(Restrictions<?> filterRestrictions, Restrictions<?> authorizationRestrictions, List<SortParameter> sortParameters) 
    throws BadRestrictionException;
     
    /**
     * Retrieves results using the given parameters
     * @param criteria
     * @return the results of the query
     * @throws MocaException
     */
    public abstract R execute(ExecutionCriteria criteria) throws MocaException;   
    
    /**
     * Builds the query using the given filterByCriteria string and executes it
     * @param filterByCriteria
     * @return
     * @throws MocaException
     * @deprecated Use {@link #execute(ExecutionCriteria)}
     */
    @Deprecated
    public R execute(String filterByCriteria) throws MocaException {
        // Sort parameters start empty here, so only the filter string shapes the query; ordering
        // falls to whatever defaults the subclass applies.
        return execute(ExecutionCriteria.builder()
                .filterByQuery(SearchUtils.parseFilterQueryString(
                        filterByCriteria))
                .sortParameters(new ArrayList<SortParameter>())
                .build());
    }   
    
    /**
     * Retrieves results using the search parameters found given moca context
     * 
     * @param ctx
     * @return the results of the query
     * @throws MocaException if something bad happens
     */
    public R execute(MocaContext ctx) throws MocaException {
        // Filter and order-by strings are both read from the context, so a malformed value in
        // either surfaces as a parse exception before execution begins.
        return execute(ExecutionCriteria.builder()
                .filterByQuery(SearchUtils.parseFilterQueryString(
                        SearchUtils.getFilterQueryString(ctx)))
                .sortParameters(SearchUtils.parseOrderByQueryString(
                        SearchUtils.getOrderByQueryString(ctx)))
                .build());
    }
    
    /**
     * Builds the given criteria into a restriction tree using the current restriction
     * builder. The builder should already be set up
     * @param criteria the criteria to parse into a tree
     * @return the built restriction tree
     */
    public Restrictions<?> buildRestrictions(List<Map<String, Object>> criteria, Map<String, Object> columnConfig, boolean insertWildcards){
    	// Named parameters are passed by reference, so bind values the builder adds land in this
    	// query's map and stay there for later builds.
    	return getRestrictionBuilder().buildRestrictions(criteria, columnConfig, getNamedParameters(), insertWildcards);
    }
    
    /**
     * Prepares this query for execution with the given criteria
     * 
     * @param criteria the parameters to apply to this query
     * @return the prepared query
     * @throws BadRestrictionException 
     */
    public E prepare(ExecutionCriteria criteria) throws BadRestrictionException  {
        // Authorizations are fetched on every prepare, so changes in the provider take effect on
        // the next execution without rebuilding the query.
        Pair<List<Map<String,Object>>, Map<String, Object>> processedAuthorizations = processAuthorizations();
        
        // Wildcards are inserted only for user filters, never for authorization criteria, which
        // must match exactly. Authorization restrictions use their own column config, not the
        // query's.
        return addRestrictions(
                buildRestrictions(criteria.getFilterByQuery(), getColumnConfig(), true), 
                buildRestrictions(processedAuthorizations.getFirst(), processedAuthorizations.getSecond(), false),
                translateColumnsForSortParameters(criteria.getSortParameters()));
    }
    
    /**
     * Performs the column mapping for a list of sort parameters based on this
     * query.getColumnConfig().
     * 
     * If any of the fields would resolve to a grouping column. This will
     * translate to the leaf values ordered by their sortOrder.
     * 
     * @param List<SortParameter> the sort parameters.
     * @return the List<SortParameter> with the columns mapped
     */
    protected List<SortParameter> translateColumnsForSortParameters(List<SortParameter> sortParameters) {
        return translateColumnsForSortParameters(getColumnConfig(), sortParameters);
    }
    
    /**
     * Static helper method to allow easy translation of sort parameters based
     * on the columnConfig.
     * 
     * If any of the fields would resolve to a grouping column. This will
     * translate to the leaf values ordered by their sortOrder.
     * 
     * @return the List<SortParameter> with the columns mapped
     */
    protected static List<SortParameter> translateColumnsForSortParameters(Map<String, Object> columnConfig, List<SortParameter> sortParameters) {
        // The list is copied first, so the caller's sort list is never modified. Filter columns
        // are translated before sortColumns, so a name produced by the first pass can still be
        // matched by the second.
        return translateSortColumns(columnConfig, translateFilterColumns(columnConfig, new ArrayList<SortParameter>(sortParameters)));
    }
    
    /**
     * Goes through the column configuration and modifies sortParameters based
     * on it. If any of the user supplied sort parameter values resolves to a
     * grouping column this will translate to the leaf values for the grouping
     * column
     * 
     * @param columnConfig
     *            the column configuration
     * @param sortParameters
     *            The user supplied sort parameters
     * @return the filtered sort parameters.
     */
    @SuppressWarnings("unchecked")
    private static synchronized List<SortParameter> translateFilterColumns(Map<String, Object> columnConfig, List<SortParameter> sortParameters) {
        // With no configuration there is nothing to map, so the parameters pass through unchanged.
        if (columnConfig == null) {
            return sortParameters;
        }

        Map<String, Object> mainMap =(Map<String, Object>) columnConfig.get("columns");
        if (mainMap != null) {
            for (Map.Entry<String, Object> entry : mainMap.entrySet()) {
                String columnName = entry.getKey();
                Map<String, Object> columnMap = (Map<String, Object>)entry.getValue();

                // Only the first parameter with this field name is translated; a duplicate later
                // in the list keeps its original name.
                SortParameter sortParameter = containedInList(sortParameters, columnName);
                if (sortParameter != null) {
                    // This is either grouping column or an aliased column
                    int index = sortParameters.indexOf(sortParameter);
                    Map<String,Object> subColumns = (Map<String,Object>) columnMap.get("columns");
                    if (subColumns != null) {
                        // This is a grouping column. Take the leaf columns and
                        // add them in its place
                        sortParameters.remove(sortParameter);
                        // Leaves are inserted at the removed parameter's index, so a grouping
                        // column keeps its position in the sort order and every leaf inherits its
                        // direction.
                        addLeaves(sortParameters, sortParameter.getDirection(), subColumns, index);
                    } else {
                        // This is just an aliased column. Replace the name
                        String alias = (String) columnMap.get("alias");
                        if (alias != null) {
                            sortParameters.set(index, new SortParameter(alias, sortParameter.getDirection()));
                        }
                    }
                }

                // Recursing into the column's own map lets nested "columns" entries translate too;
                // every column is visited whether or not it matched, so a leaf named in the sort
                // list is found at any depth.
                translateFilterColumns(columnMap, sortParameters);
            }
        }

        return sortParameters;
    }

    /**
     * Goes through the column configuration and modifies sortParameters based
     * on it. If any of the default sort columns resolves to a grouping column
     * this will translate to the leaf values for the grouping column.
     * 
     * @param columnConfig
     *            the column configuration
     * @param sortParameters
     *            The default sort parameters to use
     * @return the filtered sort parameters.
     */
    @SuppressWarnings("unchecked")
    private static synchronized List<SortParameter> translateSortColumns(
            Map<String, Object> columnConfig, List<SortParameter> sortParameters) {
        if (columnConfig == null) {
            return sortParameters;
        }

        // Unlike translateFilterColumns this does not recurse, so only top-level sortColumns
        // entries are matched.
        Map<String, Object> mainMap = (Map<String, Object>) columnConfig.get("sortColumns");
        if (mainMap != null) {
            for (Map.Entry<String, Object> entry : mainMap.entrySet()) {
                String columnName = entry.getKey();
                Map<String, Object> columnMap = (Map<String, Object>)entry.getValue();

                SortParameter sortParameter = containedInList(sortParameters, columnName);
                if (sortParameter != null) {
                    // This is either grouping column or an aliased column
                    int index = sortParameters.indexOf(sortParameter);
                    Map<String,Object> subColumns = (Map<String,Object>) columnMap.get("columns");
                    if (subColumns != null) {
                        // This is a grouping column. Take the leaf columns and
                        // add them in its place
                        sortParameters.remove(sortParameter);
                        addLeaves(sortParameters, sortParameter.getDirection(), subColumns, index);
                    } else {
                        // This is just an aliased column. Replace the name
                        String alias = (String) columnMap.get("alias");
                        if (alias != null) {
                            sortParameters.set(index, new SortParameter(alias, sortParameter.getDirection()));
                        }
                    }
                }
            }
        }

        return sortParameters;
    }

    /**
     * Adds all leaf columns within the subColumns map to sortParameters
     * 
     * @param sortParameters
     * @param direction
     * @param subColumns
     * @param index
     */
    @SuppressWarnings("unchecked")
    protected static void addLeaves(List<SortParameter> sortParameters, SortParameter.SortDirection direction, Map<String,Object> subColumns, int index) {
        // Nested groups are collected and expanded after this level's leaves, so direct leaves
        // always precede deeper ones.
        List<Map<String,Object>> lowerMaps = new ArrayList<Map<String,Object>>();
        List<Pair<String, Map<String, Object>>> currentLeaves = new ArrayList<Pair<String, Map<String, Object>>>();

        for (Map.Entry<String,Object> subColumnEntry : subColumns.entrySet()) {
            Map<String,Object> subColumnMap = (Map<String,Object>) subColumnEntry.getValue();
            // Now see if there are columns on the subcolumn
            Map<String,Object> subMap = (Map<String,Object>) subColumnMap.get("columns");
            if (subMap != null) {
                // There are subcolumns. For simplicity just mark this anyway
                lowerMaps.add(subMap);
            } else {
                // This is a leaf. Add it in the correct place
                currentLeaves.add(new Pair<String, Map<String, Object>>(subColumnEntry.getKey(), subColumnMap));
            }
        }

        // Sort the leaf columns by their sortOrder
        Collections.sort(currentLeaves, leafSorter);
        for (Pair<String, Map<String, Object>> pair: currentLeaves) {
            String subColumnAlias = (String) pair.getSecond().get("alias");
            String subColumnName;
            if (subColumnAlias == null || subColumnAlias.trim().isEmpty()) {
                // No alias
                subColumnName = pair.getFirst();
            } else {
                subColumnName = subColumnAlias;
            }
            // The index advances after each insert so leaves keep their sorted order. With leaves
            // b(1) and a(2) inserted at 3, b lands at 3 and a at 4.
            sortParameters.add(index++, new SortParameter(subColumnName, direction));
        }

        for (Map<String,Object> lowerMap : lowerMaps) {
            // The index already points past this level's leaves, so each nested group is inserted
            // there; a later group lands at the same index and therefore ends up ahead of an
            // earlier one.
            addLeaves(sortParameters, direction, lowerMap, index);
        }
    }
    
    protected static SortParameter containedInList(List<SortParameter> params, String field) {
        for (SortParameter sp : params) {
            // Matching is exact and case-sensitive; a parameter whose field is null throws here.
            if (sp.getField().equals(field)) {
                return sp;
            }
        }
        return null;
    }  

    
    /**
     * Processes the authorization into a generic form so that they can be applied to the query
     * @return a pair where the first value is the criteria configuration for the authorization
     * criteria and the second is the column configuration for the authorization critiera;
     * both are null when there is no provider or it gives no authorizations
     */
    protected Pair<List<Map<String,Object>>, Map<String, Object>> processAuthorizations() {
        // Both values stay null when there is no provider or it returns null; buildRestrictions
        // then receives nulls for the authorization side.
        List<Map<String,Object>> authorizationCriteria = null;
        Map<String,Object> authorizationColumnConfig = null;
        
        AuthorizationProvider provider = getAuthorizationProvider();
        
        if (provider != null) {
            List<AuthorizationRestriction> authorizations = provider.getAuthorizations();
            
            if (authorizations != null) {
                // An empty authorization list still produces empty, non-null criteria and a config
                // with an empty "columns" map.
                authorizationCriteria = new ArrayList<Map<String,Object>>();
                authorizationColumnConfig = new HashMap<String, Object>();
                Map<String, Object> authorizationColumns = new HashMap<String, Object>();
                authorizationColumnConfig.put("columns", authorizationColumns);
                
                // The criteria list and the columns map are filled in place by this call.
                SearchUtils.convertAuthorizationsToCriteria(authorizations, authorizationCriteria, authorizationColumns);
            }
        }
        
        return new Pair<List<Map<String,Object>>,Map<String,Object>>(authorizationCriteria, authorizationColumnConfig);
    }
    
    /**
     * Returns the column configuration used for the query
     * @return the column configuration
     */
    public Map<String, Object> getColumnConfig() {
        return columnConfig;
    }
    
    /**
     * Sets the column configuration used for the query
     * @param config the configuration to use
     */
    public void setColumnConfig(Map<String, Object> config) {
        columnConfig = config;
    }

    /**
     * Sets the column configuration used for the query
     * @param configName the configuration name to use
     */
    @SuppressWarnings("unchecked")
    public void setColumnConfig(String configName) {
        columnConfig = provider.get(configName);
    }
        
    /**
     * Sets the restriction builder to use for this query
     * @param builder the builder to use
     */
    public void setRestrictionBuilder(Builder<?> builder) {
        this.builder = builder;
    }
    
    /**
     * @return the namedParameters
     */
    public Map<String, Object> getNamedParameters() {
        return namedParameters;
    }
    
    /**
     * Adds a named bind parameter for the query
     * @param name the name of the parameter
     * @param parameter the parameter to add
     */
    public void addNamedParameter(String name, Object parameter) {
        // A second call with the same name replaces the earlier value.
        namedParameters.put(name, parameter);
    }
    
    /**
     * Returns the {@link AuthorizationProvider} to use for this query
     * @return the authorization provider to use for this query
     */
    public AuthorizationProvider getAuthorizationProvider() {
        return authorizationProvider;
    }
    
    /**
     * Sets the {@link AuthorizationProvider} to use for this query
     * @param provider
     */
    public void setAuthorizationProvider(AuthorizationProvider provider) {
        authorizationProvider = provider;
    }
    
    // Orders leaf columns by their numeric sortOrder; missing configs or orders come first
    protected final static Comparator<? super Pair<String, Map<String, Object>>> leafSorter = 
    		new Comparator<Pair<String, Map<String, Object>>>() {
        @Override
        public int compare(Pair<String, Map<String, Object>> o1, Pair<String, Map<String, Object>> o2) {
            // Null maps and null sortOrders sort first, and two missing values compare equal, so
            // those leaves keep their relative order under the stable list sort.
            Map<String, Object> map1 = o1.getSecond();
            Map<String, Object> map2 = o2.getSecond();
            
            if (map1 == null && map2 != null) {
                return -1;
            } else if (map1 != null && map2 == null) {
                return 1;
            } else if (map1 == null && map2 == null) {
                return 0;
            }
            
            Object sortOrder1 = map1.get("sortOrder");
            Object sortOrder2 = map2.get("sortOrder");
            
            if (sortOrder1 == null && sortOrder2 != null) {
                return -1;
            } else if (sortOrder1 != null && sortOrder2 == null) {
                return 1;
            } else if (sortOrder1 == null && sortOrder2 == null) {
                return 0;
            } else {
                try {
                    // sortOrder must be a String; any other type throws ClassCastException, which
                    // is not caught here. Integers compare numerically, so "10" sorts after "9".
                    int sortOrderValue1 = Integer.parseInt((String)sortOrder1);
                    int sortOrderValue2 = Integer.parseInt((String)sortOrder2);
                    
                    return Integer.compare(sortOrderValue1, sortOrderValue2);
                } catch (NumberFormatException e) {
                    // A non-numeric sortOrder is logged and treated as equal to the other, so the
                    // pair keeps its original order rather than failing the query.
                    _logger.warn("Invalid sortOrder on column config.", e);
                }
                
                // Treat errors as being equal
                return 0;
            }
        }
    };
}
