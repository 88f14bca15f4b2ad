package com.belberen.moca.common.search.query.restriction;

import com.belberen.moca.common.search.query.restriction.builder.Builder;
import com.belberen.util.Pair;

import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A Restriction object is used to build a sub query for the WHERE portion of
 * a SQL statement.
 * 
 * There are four abstract methods which must be implemented in a sub class.
 * <ol>
 *  <li> {@link #getWildcard()} - Returns the wildcard used by the implementation.
 *  <li> {@link #buildQuery()} - Build the query for the specific Restriction object
 *  <li> {@link #buildPlaceholderQueryForInvalid()} - Create a placeholder query for invalid User input
 *  <li> {@link #buildNullQuery()} - Use this to build a query when the value is null.
 * </ol>
 * 
 * In order to initialize the object, you can call the {@link #init(String, Object, String, Map, Map, Map, boolean, Builder)}
 * method with the required parameters. As long as the calling method passes the entire
 * restrictions object to the init() method, that will provide the restriction object with
 * all the required information. If you pass only part of the object to init() make sure that
 * you have all the required information before it is needed in the query creation methods. 
 * 
 * This object should be used for creating all single restrictions, for instance,
 * <code> x &lt; 5 </code> or <code> y like ('%what\%')</code>  
 *
 */
public abstract class Restriction<V> {

    /**
     * This is the wildcard users type. prepareWildcards replaces it with the implementation's own
     * wildcard from getWildcard.
     */
    public static final String WILDCARD_CHAR = "*";

    public static final String COLUMNS = "columns";

    public static final String ALIAS = "alias";

    public static final String EQUAL = "EQ";

    public static final String NOT_EQUAL = "NE";

    public static final String LESS_THAN = "LT";

    public static final String GREATER_THAN = "GT";

    public static final String LESS_THAN_EQ = "LE";

    public static final String GREATER_THAN_EQ = "GE";

    protected static final Logger log = LogManager.getLogger();

    protected boolean insertWildcards = true;
    
    protected Map<String, Object> options;

    protected boolean forceInvalid = false;

    protected Map<String, Object> namedParameters;
    protected Map<String, Object> columnConfig;

    protected String columnPath;
    protected String column;
    protected String operator;
    protected Object value;

    protected Builder<V> builder;

    /**
     * The built query, cached by {@link #getQuery()}
     */
    protected V query;

    /**
     * Builds the query once and caches it. forceInvalid takes precedence over a null value, and a
     * null value takes precedence over buildQuery. Changing the value, operator or forceInvalid
     * after the first call does not rebuild the query.
     */
    public V getQuery() throws BadRestrictionException {
        // This is not thread safe but we don't really care in this case,
        // this will not throw weird exceptions, it could really only cause two
        // Object creations once where in extremely rare cases it could be
        // created twice... Realistically this would most likely mean the Query
        // Object was created twice, which could be desired... So don't sync
        if (this.query == null){
            log.trace(String.format("Building Restriction for [%s %s %s]",
                    this.column, this.operator, this.value));
            // Used to let the user know that the query they're trying to submit
            // is invalid
            if (this.forceInvalid) {
                log.debug("ForceInvalid enabled... Creating an invalid query, "
                        + "regardless of what the column/value are");
                this.query = buildPlaceholderQueryForInvalid();
            }
            else if (value == null){
                this.query = buildNullQuery();
            }
            else {
                this.query = buildQuery();
            }
        }
        log.trace("Restriction ==> " + this.query.toString());
        return this.query;
    }

    /**
     * Add a named parameter to the builder. This will help when the client
     * needs to add to the list of named parameters.
     * @param name - Name of the variable used in the query.
     * @param value - Value that the named variable will be replaced with.
     */
    public void addParameter(String name, Object value) {
        // init must have run first, since it supplies the map. The entry goes into that caller's
        // own map, so the caller sees it.
        this.namedParameters.put(name, value);
    }
    
    /**
     * Generates the query object for the restriction. We want to keep our
     * code clean, so instead of setting the query directly, let the implementing class
     * build the query for us.
     */
    public abstract V buildQuery() throws BadRestrictionException;
    
    /**
     * Generate a query for an empty value, this value can be null because of a bad
     * input or just because the value is legitimately null  
     */
    public abstract V buildNullQuery() throws BadRestrictionException;
    
    /**
     * Generate a placeholder query to be used when the user input is known to
     * be invalid. This way the user will be given an invalid restriction where
     * they will know that their query is wrong
     */
    public abstract V buildPlaceholderQueryForInvalid()
            throws BadRestrictionException;
    
    /**
     * Initializes the object with all the objects needed to construct a single
     * restriction for a sql query
     * @param columnName The name of the column that we are going to return the
     *                   query on
     * @param value The value that we are going to send into the query.
     * @param operator The restriction operator
     * @param namedParameters The map that we are going to add named parameters to
     * @param columnConfig The column configuration for this restriction.
     * @param options Options is a map that has keys mapped to values for specific
     *                column restriction types. See {@link RestrictionUtils#allowWildcards(Map)}
     */
    public Restriction<V> init(String columnName, Object value, String operator,
            Map<String, Object> namedParameters, Map<String, Object> columnConfig,
            Map<String, Object> options, boolean insertWildcards, Builder<V> builder) {
        this.setColumnConfig(columnConfig);
        this.options = options;
        this.insertWildcards = insertWildcards;
        this.namedParameters = namedParameters;
        this.builder = builder;
        // This column is the string that will be used in the query. This will
        // normally be similar to full name, but it depends on what we're
        // building the query for. We could alias the column as something else
        // in the column config. For instance, if we have 2 cmbcods on the
        // same table then we would alias one as cmbcod_1.
        this.column = this.getName(columnName, columnConfig);
        this.value = value;
        // When options are given, their wildcard setting replaces the insertWildcards argument
        // stored above.
        if (options != null) {
            this.insertWildcards = RestrictionUtils.allowWildcards(options).getFirst();
        }
        this.operator = operator;
        return this;
    }

    /**
     * Initializes the object with all the objects needed to construct a single
     * restriction for a sql query
     * @param columnName The name of the column that we are going to return the
     *                   query on
     * @param value The value that we are going to send into the query.
     * @param operator The restriction operator
     * @param namedParameters The map that we are going to add named parameters to
     * @param columnConfig The column configuration for this restriction.
     * @param insertWildcards Specifies whether or not to insert wildcards into
     *                        the value
     */
    public Restriction<V> init(String columnName, Object value, String operator,
            Map<String, Object> namedParameters, Map<String, Object> columnConfig,
            boolean insertWildcards, Builder<V> builder) {
        // Null options keep the insertWildcards argument exactly as given.
        return this.init(
                columnName, value, operator, namedParameters, columnConfig, null, insertWildcards, builder);
    }

    private void setColumnConfig(Map<String, Object> columnConfig) {
        this.columnConfig = columnConfig;
    }
    
    /**
     * Splits at the last period, so "a.b.c" gives path "a.b" and name "c". With no period the path
     * is empty and the name is the whole text. fullName must not be null.
     */
    protected Pair<String, String> splitPath(String fullName) {
        String path = "";
        String name = fullName;
        int lastPeriodIdx = fullName.lastIndexOf('.');
        if (lastPeriodIdx != -1) {
            path = fullName.substring(0, lastPeriodIdx);
            name = fullName.substring(lastPeriodIdx + 1);
        }
        return new Pair<String, String>(path, name);
    }
    
    /**
     * A non-empty alias in the config wins over the original name. The alias entry must be a
     * String or the cast fails.
     */
    public String getName(String originalName, Map<String, Object> config) {
        if (config != null){
            String alias = (String) config.get(ALIAS);
            if (alias != null && !alias.isEmpty()) {
                return alias;
            }
        }
        return originalName;
    }
    
    /**
     * @return the wildcard character that this implementation is using. It
     * normally is used uniformly amongst all types, but if it's being used for
     * a specific query it might be changed or if the query goes to more than
     * one type of DB then it must be changed
     */
    public abstract String getWildcard(); 
    
    /**
     * Only strings change, and only when insertWildcards is set. With "%" as the wildcard, "ab*c"
     * becomes "ab%c" and "abc" becomes "%abc%". The wildcard is used as a regex replacement, so a
     * '$' or '\' in it would be read specially.
     */
    protected Object prepareWildcards(Object value) {
        if (value instanceof String) {
            String wildcard = this.getWildcard();
            String stringVal = (String) value;
            if (stringVal.contains(WILDCARD_CHAR) && this.insertWildcards) {
                stringVal = stringVal.replaceAll("\\*", wildcard);
            }
            else if (this.insertWildcards) {
                stringVal = wildcard + stringVal + wildcard;
            }
            return stringVal;
        }
        return value;
    }
    
    public Map<String, Object> getColumnConfig(){
        return columnConfig;
    }
    
    /**
     * This takes effect only if getQuery has not yet built and cached a query.
     */
    public void forceInvalid(boolean invalid){
        this.forceInvalid = invalid;
    }
}
