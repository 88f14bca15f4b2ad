package com.belberen.moca.common.search.hibernate;

import com.belberen.moca.common.search.AuthorizationProvider;
import com.belberen.moca.common.search.ColumnConfigBuilder;
import com.belberen.moca.common.search.ContextAlias;
import com.belberen.moca.common.search.Search;
import com.belberen.moca.common.search.SearchEntityFlow;
import com.belberen.moca.common.search.SearchPlugin;
import com.belberen.moca.common.search.SearchUtils;
import com.belberen.moca.common.search.query.ExecutionCriteria;
import com.belberen.moca.common.search.query.HsQuery;
import com.belberen.moca.common.search.query.SearchQueryParseException;
import com.belberen.moca.common.search.query.restriction.AuthorizationRestriction;
import com.belberen.moca.common.search.query.restriction.BadRestrictionException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Abstract class used to provide the absolute minimum to return a set of
 * searchable fields to the UI. Convenient methods exist to assist with
 * Authorized Hibernate Search on the fields
 */
@Search
public abstract class Searchable implements AuthorizationProvider {

    /**
     * Issue a search with the provided query string and fill in the context
     * variables of each resulting row.
     * 
     * @param queryString Query String
     * @param limitString Limit value as a string. If null, the default maximum
     *            is used. A non-integer value that parses as "true" also uses
     *            the default maximum; any other non-integer value leaves the
     *            limit unset.
     * @return List of result rows, or null if the query could not be executed
     */
    public List<Map<String, Object>> search(String queryString,
            String limitString) {
        
        // The limit stays null when limitString is neither an integer nor "true", and that null is
        // passed on to the query unchanged.
        Integer limit = null;
        // If they didn't send in a limit explicitly ask for the default max
        if (limitString == null) {
        	limit = getMaxResults();
        }
        // First try to honor it as a number
        else {
        	try {
        		// Integer.parseInt accepts negative numbers and zero, so "-1" or "0" reaches
        		// doSearch as is.
        		limit = Integer.parseInt(limitString);
        	}
        	catch (NumberFormatException nfe) {
        		// Otherwise ask for the default max only
        		// if the limitString value parses to true
        		Boolean boolLimit = Boolean.parseBoolean(limitString);
        		// Boolean.parseBoolean ignores case, so "TRUE" picks the default maximum while
        		// "yes" leaves the limit null.
        		if (boolLimit) {
        			limit = getMaxResults();
        		}
        	}
        }
	        
        
        // A null result means the query failed to parse or build, and it is returned to the caller
        // without any context being filled in.
        List<Map<String, Object>> data = doSearch(queryString, limit);
        if (null != data) {
            for (Map<String, Object> nextRow : data) {
                // The three contexts are filled once per row, and an alias may read fields from
                // the row it writes into.
                fillInContext(nextRow, "moduleContext", getModuleContextVariables());
                fillInContext(nextRow, "taskflowContext", getTaskflowContextVariables());
                fillInContext(nextRow, "taskContext", getTaskContextVariables());
            }
        }
        return data;
    }
    
    /**
     * The projection is reset on every call because the cached query is shared with
     * getSearchCount, which sets a minimal projection.
     */
    protected List<Map<String, Object>> doSearch(String queryString, Integer limit) {
        HsQuery query = getQuery();
        query.setProjectionList(getFullProjectionList());
        try {
            return (List<Map<String, Object>>) query.execute(ExecutionCriteria.builder()
                .filterByQuery(SearchUtils.parseSearchQueryString(queryString))
                .build(), limit);
        } catch (BadRestrictionException | SearchQueryParseException e) {
            log.error("Error while attempting to execute query", e);
            return null;
        }
        
    }

    private void fillInContext(Map<String, Object> row, String contextKey, ContextAlias[] contextVariables) {
        if (null != contextVariables) {
            // An existing context map on the row is reused, so aliases add to it or overwrite keys
            // rather than replacing the whole map.
            Map<String, Object> context = (Map<String, Object>) row.get(contextKey);
            if (null == context) {
                context = new HashMap<>();
                row.put(contextKey, context);
            }
            for (ContextAlias nextAlias : contextVariables) {
                context.put(nextAlias.getVariableName(), nextAlias.getVariableValue(row));
            }
        }
    }

    //Initial Methods/Values//////
    public abstract Class<?> getSearchClass();

    public abstract String getType();

    public String getIdField() {
        return "";
    }

    public abstract String getTypeLabel();

    public abstract String getHeaderTemplate();

    public abstract String getBodyTemplate();

    public String getDetailsTemplate() {
        return "";
    }

    public String getDetailsUrl() {
        return "";
    }

    public SearchEntityFlow[] getFlow() {
        return null;
    }

    /* The array of context variables for building the context for the details link and
     * for use in the context for execution in getFlow. This will be filled in prior to
     * those methods executing 
     */
    public ContextAlias[] getModuleContextVariables() {
        return null;
    }

    /* The array of context variables for building the context for the details link and
     * for use in the context for execution in getFlow. This will be filled in prior to
     * those methods executing 
     */
    public ContextAlias[] getTaskflowContextVariables() {
        return null;
    }

    /* The array of context variables for building the context for the details link and
     * for use in the context for execution in getFlow. This will be filled in prior to
     * those methods executing 
     */
    public ContextAlias[] getTaskContextVariables() {
        return null;
    }

    /**
     * By default do not add any plugins, so return <code>null</code>
     * 
     * @return null
     */
    public Map<String, SearchPlugin> getPlugins() {
        return null;
    }
    
    /**
     * By default a module is set to support being selected as multiples
     */
    public Boolean getSupportMultiSelect(){
        return true;
    }

    /**
     * A null or empty query counts as 0 without a search, and a parse or restriction failure also
     * gives 0.
     */
    public Integer getSearchCount(String queryString) {
        Integer count = 0;
        
        if (queryString == null  || !StringUtils.isNotEmpty(queryString)) {
          return count;
        }

        try {
          HsQuery query = getQuery();
          // Only the id projection is needed here, since just the number of rows is used.
          query.setProjectionList(getMinimalProjectionList());
          count = query.execute(ExecutionCriteria.builder()
                  .filterByQuery(SearchUtils.parseSearchQueryString(queryString))
                  .build()).size();
        } catch (BadRestrictionException | SearchQueryParseException e) { }

        return count;
    }
    
    /**
     * The config is built once from the search class and cached, unless it has already been
     * supplied through setColumnConfig.
     */
    public Map<String, Object> getColumnConfig() {
        if (this.columnConfig == null) {
            this.columnConfig = new ColumnConfigBuilder().buildConfig(getSearchClass());
        }
        return this.columnConfig;
    }
    
    public void setColumnConfig(Map<String, Object> config) {
        this.columnConfig = config;
    }

    /**
     * The full projection list is captured from a freshly built query before any caller narrows
     * it, and doSearch restores it from here.
     */
    protected HsQuery buildQuery() {
        HsQuery q = new HsQuery();
        q.setEntityClass(getSearchClass());
        q.setColumnConfig(getColumnConfig());
        q.setAuthorizationProvider(this);
        // An empty query string matches nothing instead of the whole index.
        q.setMatchAllForEmptyQuery(false);
        setFullProjectionList(q.getProjectionList());

        return q;
    }

    /**
     * The query is built lazily and cached for this instance, and the cache is not synchronized.
     */
    public HsQuery getQuery() {
        if(this.query == null) {
            this.query = buildQuery();
        }
        return this.query;
    }

    @Override
    public List<AuthorizationRestriction> getAuthorizations() {
        return this.authorizationRestrictions;
    }

    public void setAuthorizations(List<AuthorizationRestriction> authorizations) {
        this.authorizationRestrictions = authorizations;
    }

    public int getMaxResults(){
  	    return MAX_RESULTS;
    }

    public String[] getFullProjectionList() {
        return this.fullProjectionList;
    }

    public void setFullProjectionList(String[] projectionList) {
        this.fullProjectionList = projectionList;
    }
    
    public String[] getMinimalProjectionList() {
        return this.minimalProjectionList;
    }

    public void setMinimalProjectionList(String[] projectionList) {
        this.minimalProjectionList = projectionList;
    }

    private int MAX_RESULTS = 5;
    private HsQuery query;
    private String[] fullProjectionList;
    /**
     * The default minimal projection holds just the Hibernate Search document id.
     */
    private String[] minimalProjectionList = {"__HSearch_id"};
    private Map<String, Object> columnConfig;
    private List<AuthorizationRestriction> authorizationRestrictions;
    
    private static final Logger log = LogManager.getLogger();
}
