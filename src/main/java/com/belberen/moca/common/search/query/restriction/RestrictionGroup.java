package com.belberen.moca.common.search.query.restriction;

import com.belberen.moca.common.search.query.restriction.builder.Builder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A Restriction Group is used to build a grouped statement in a WHERE clause. Usually
 * it will contain multiple Restriction objects grouped together in order to generate
 * a sub query of the main SQL query.
 * 
 * In order to initialize the object, you can call the {@link #init(List, String, Map, Map, boolean, Builder)}
 * method with the required parameters. This object should be used for creating all
 * grouped and multiple restrictions, for instance,
 * <code>(x &lt; 5)</code> or <code>(x &lt; 5 AND y &lt; 5 OR z != 4)</code>.
 * A RestrictionGroup can build another RestrictionGroup, as shown in the following example.
 * <code>((x &lt; 5 AND (b &lt; 1 OR b != 5)) OR (y &gt; 4))</code>
 *
 */
public abstract class RestrictionGroup<V> {

    public static final String AND = "AND";

    public static final String OR = "OR";

    protected boolean isOr = false;

    protected String conjunction = AND;

    protected List<RestrictionGroup<V>> restrictionGroups;

    protected List<Restriction<V>> restrictions;

    protected Map<String, Object> columnConfig;

    /**
     * The built query, cached by {@link #getQuery()}
     */
    protected V query;

    private static final Logger log = LogManager.getLogger();

    public RestrictionGroup() {
        this.restrictionGroups = new ArrayList<>();
        this.restrictions = new ArrayList<>();
    }

    /**
     * The query is built once; groups or restrictions added after the first call do not change
     * what is returned.
     */
    public V getQuery() throws BadRestrictionException {
        // This is not thread safe but we don't really care in this case,
        // this will not throw weird exceptions, it could really only cause two
        // Object creations once where in extremely rare cases it could be
        // created twice... Realistically this would most likely mean the Query
        // Object was created twice, which could be desired... So don't sync
        if (this.query == null) {
            log.trace(String.format("Building %s RestrictionGroup",
                    this.conjunction));
            this.query = buildQuery();
        }
        log.trace("RestrictionGroup ==> " + this.query);
        return this.query;
    }

    /**
     * Generates the main query object (in most cases this will be a String).
     */
    public abstract V buildQuery() throws BadRestrictionException;

    public void setConjunction(String conjunction) {
        // Only the exact string "OR" selects OR; anything else, null included, falls back to AND.
        this.isOr = OR.equals(conjunction);
        this.conjunction = this.isOr ? OR : AND;
    }

    public boolean isOr() {
        return this.isOr;
    }

    public void addGroup(RestrictionGroup<V> group) {
        this.restrictionGroups.add(group);
    }

    public void addRestriction(Builder<V> builder,
            Map<String, Object> criterion, Map<String, Object> namedParameters,
            Map<String, Object> columnConfig, boolean insertWildcards) {
        // The builder receives this group, and a null result means the criterion is dropped.
        Restriction<V> r = builder.buildRestriction(criterion, this, namedParameters,
                columnConfig, insertWildcards);
        if (r != null) {
            this.restrictions.add(r);
        }
    }

    /**
     * Initializes the object with all the objects needed to construct a group
     * of restrictions for a sql query
     * @param criteria Criteria object with all the restrictions contained in the object.
     * @param columnConfig The column configuration for this restriction.
     * @param namedParameters The map containing vars and their values that are
     *  used for named vars
     */
    public RestrictionGroup<V> init(List<Map<String, Object>> criteria,
            String conjunction, Map<String, Object> namedParameters,
            Map<String, Object> columnConfig, boolean insertWildcards,
            Builder<V> builder) {
        // Column config and conjunction are set before the loop so that restrictions built with
        // this group can already read them.
        this.setColumnConfig(columnConfig);
        this.setConjunction(conjunction);
        // criteria must not be null. A map with an "AND" key becomes a nested AND group even if it
        // also has "OR"; one with only "OR" becomes an OR group; any other map is a single
        // restriction. Nested groups get the same column config, parameters and wildcard flag.
        for (Map<String, Object> map : criteria) {
            // If this object has a new restriction group, then it needs to
            // check to see if it should build an AND group or an OR group
            @SuppressWarnings("unchecked")
            List<Map<String, Object>> group = ((List<Map<String, Object>>) map
                    .get(AND));
            if (group != null) {
                this.addGroup(builder.buildRestrictionGroup(
                        group, AND, namedParameters, columnConfig, insertWildcards));
            }
            else {
                group = (List<Map<String, Object>>) map.get(OR);
                if (group != null) {
                    this.addGroup(builder.buildRestrictionGroup(
                            group, OR, namedParameters, columnConfig, insertWildcards));
                }
                else {
                    this.addRestriction(builder, map, namedParameters,
                            columnConfig, insertWildcards);
                }
            }
        }
        // Returning this allows chaining after construction.
        return this;
    }

    /**
     * Default implementation simply sets a columnConfig value
     */
    public void setColumnConfig(Map<String, Object> columnConfig) {
        this.columnConfig = columnConfig;
    }

    /**
     * Gets the column config
     * @return ColumnConfig which is a Map created from a JSON object
     */
    public Map<String, Object> getColumnConfig() {
        return this.columnConfig;
    }

    /**
     * These getters return the live lists, so edits through them only affect the query if made
     * before the first getQuery.
     */
    public List<RestrictionGroup<V>> getGroups() {
        return this.restrictionGroups;
    }

    public List<Restriction<V>> getRestrictions() {
        return this.restrictions;
    }
}
