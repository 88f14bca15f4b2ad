package com.belberen.moca.common.search.query.restriction.builder;

import com.belberen.moca.common.search.query.restriction.Restriction;
import com.belberen.moca.common.search.query.restriction.RestrictionGroup;
import com.belberen.moca.common.search.query.restriction.Restrictions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The Builder class is used to build a Restrictions object. The Restrictions
 * object contains all of the business logic for how to handle special things
 * such as null values for LIKE queries, etc. Once a restrictions
 * object is created it can be passed to a repository to create a query.
 * 
 * @param <V> type that will be used to return the restriction
 */
public class Builder<V> {
    
    /**
     * Creates an instance using the specified group factory and restriction
     * factory
     * @param groupFactory instance of the GroupFactory 
     * @param restrictionFactory instance of RestrictionFactory
     */
    public Builder(GroupFactory<V> groupFactory, RestrictionFactory<V> restrictionFactory) {
        setGroupFactory(groupFactory);
        setRestrictionFactory(restrictionFactory);
    }
    
    /**
     * Default constructor. The group and restriction factories are set
     * through the setters.
     */
    public Builder() {
    }
    
    /**
     * Return a new Restriction (subclass) instance.
     * @return Restriction.
     */
    protected Restriction<V> newRestriction(Map<String,Object> config) {
        return getRestrictionFactory().newRestriction(config);
    }
    
    /**
     * Return a new RestrictionGroup (subclass) instance.
     * @return RestrictionGroup.
     */
    protected RestrictionGroup<V> newGroup() {
        return getGroupFactory().newGroup();
    }
    
    /**
     * This method will build Restrictions using the specified criteria.
     * If either criteria or columnConfig passed in are null, an empty, invalid 
     * Restrictions object will be built.
     * 
     * @param criteria - the list of values to search for, set from the UI
     * @param columnConfig - the column configuration for the restrictions
     * @param namedParameters - reference to the NamedParameters to use
     * @return a Restrictions object
     */
    public Restrictions<V> buildRestrictions(   List<Map<String, Object>> criteria,
                                                Map<String, Object> columnConfig, 
                                                Map<String, Object> namedParameters, 
                                                boolean insertWildcards) {
        Restrictions<V> restrictions = null;
        // With a null criteria or column config the result wraps a group from newGroup() that is
        // never initialised, so nothing is filtered by column.
        if (criteria != null && columnConfig != null) {
            // The top level always joins criteria with AND; only nested ANY_COLUMN and sub-column
            // groups choose OR or AND.
            restrictions = new Restrictions<V>(buildRestrictionGroup(criteria, "AND", namedParameters, columnConfig, insertWildcards), namedParameters);
        } else {
            restrictions = new Restrictions<V>(buildEmptyRestrictionGroup(), namedParameters);
        }

        return restrictions;
    }

    /**
     * This method will create a RestrictionGroup using the specified List
     * of criteria. The criteria will be used to create a list of Restrictions,
     * based on the restrictionJoin.
     * @param criteria
     * @param restrictionJoin
     * @param namedParameters
     * @param columnConfig
     * @return RestrictionGroup
     */
    public RestrictionGroup<V> buildRestrictionGroup(   List<Map<String,Object>> criteria, 
                                                        String restrictionJoin, 
                                                        Map<String, Object> namedParameters,
                                                        Map<String, Object> columnConfig, 
                                                        boolean insertWildcards) {
        // The group receives this builder so it can call back into buildRestriction for each
        // criterion, which in turn may create nested groups.
        return newGroup().init( criteria, 
                                restrictionJoin,
                                namedParameters,
                                columnConfig, 
                                insertWildcards,
                                this);
    }
    
    /**
     * Returns an empty RestrictionGroup. This will be used in the case of
     * invalid criteria being specified.
     * @return RestrictionGrup
     */
    public RestrictionGroup<V> buildEmptyRestrictionGroup() {
        return newGroup();
    }
    
    /**
     * Builds a Restriction using the specified criterion. If necessary this
     * method will add a new RestrictionGroup to the specified parent. If
     * the Restriction could not be properly built a non-functional Restriction
     * will be created (i.e. it will not run and will be considered invalid, as
     * if the user had typed it incorrectly in the UI). Providing null criterion
     * will result in an exception being thrown.
     * @param criterion - the criterion for this Restriction. Cannot be null.
     * @param owningGroup - the RestrictionGroup that will own this Restriction
     * @param namedParameters - the NamedParameters to support this Restriction
     * @param columnConfig - the column configuration
     * @return Restriction
     */
    public Restriction<V> buildRestriction(
            Map<String, Object> criterion, RestrictionGroup<V> owningGroup, 
            Map<String, Object> namedParameters, Map<String,Object> columnConfig, 
            boolean insertWildcards) {

        // A null criterion fails here with a NullPointerException before any column lookup.
        String columnName = (String)criterion.get(COLUMN);
        
        // ANY_COLUMN expands into one criterion per top-level column; the new group is attached to
        // the owner and null is returned, so callers must accept a null Restriction.
        if (ANY_COLUMN.equals(columnName)) {
            RestrictionGroup<V> orGroup = buildAnyGroup( criterion,
                                                            namedParameters,
                                                            columnConfig, 
                                                            insertWildcards);
            owningGroup.addGroup(orGroup);
            return null;
        }
        
        Object value = criterion.get(VALUE);
        String operator = (String)criterion.get(OP);
        
        @SuppressWarnings("unchecked")
        Map<String, Object> options = (Map<String, Object>)criterion.get("options");
              
        @SuppressWarnings("unchecked")
        Map<String, Object> config = (Map<String, Object>)criterion.get(CONFIG);
        
        // An explicit config on the criterion takes precedence over the column config;
        // collectSubCriteria relies on this to pass leaf configs through.
        if (config != null) {
            return newRestriction(config).init( columnName, 
                                                value, 
                                                operator, 
                                                namedParameters,
                                                config, 
                                                options,
                                                insertWildcards,
                                                this);
        }
               
        @SuppressWarnings("unchecked")
        Map<String, Map<String, Object>> columns = (Map<String, Map<String, Object>>)columnConfig.get(COLUMNS);

        if (columns != null) {
            Map<String, Object> currentConfig = columns.get(columnName);
            
            if (currentConfig != null) {
                @SuppressWarnings("unchecked")
                Map<String, Object> subColumns = (Map<String, Object>)currentConfig.get(COLUMNS);
            
                if (subColumns != null) {
                    List<Map<String, Object>> criteria = new ArrayList<Map<String, Object>>();
                    collectSubCriteria(criteria, columnName, value, operator, subColumns, options);
                    
                    // For NE the value must differ in every sub-column, so the parts are joined
                    // with AND; any other operator matches when one sub-column matches.
                    String groupType = "NE".equals(operator) ? "AND" : "OR";
                    RestrictionGroup<V> orGroup = newGroup().init(
                                            criteria, groupType, namedParameters, 
                                            currentConfig, insertWildcards, this);
                    // As with ANY_COLUMN, the restriction lives in the added group and null is
                    // returned.
                    owningGroup.addGroup(orGroup);
                    return null;
                }
                else {
                    return newRestriction(currentConfig).init(
                            columnName, value, operator, namedParameters, 
                            currentConfig, options, insertWildcards, this);
                }
            }
        }
        
        // This is not a known column. Build an invalid restriction.
        log.debug("Unknown column [" + columnName + "]. Using an invalid restriction instead...");
        // An empty config makes the factory choose the String type and a base restriction, and
        // getColumnType stores that type back into this map.
        Map<String, Object> cfg = new HashMap<String, Object>(0);
        Restriction<V> r = newRestriction(cfg).init(columnName, value, operator, namedParameters, cfg, 
        		insertWildcards, this);
        // Forcing invalid makes the unknown column behave like mistyped user input instead of
        // throwing.
        r.forceInvalid(true);
        return r;
    }
    
    /**
     * Builds a group that includes a list of Restrictions for every top-level
     * column in the specified columnConfig, using the specified criterion.
     * 
     * @param criterion
     * @param namedParameters
     * @param columnConfig
     * @param insertWildcards
     * @return RestrictionGroup
     */
    protected RestrictionGroup<V> buildAnyGroup(
                                    Map<String, Object> criterion,
                                    Map<String, Object> namedParameters,
                                    Map<String, Object> columnConfig,
                                    boolean insertWildcards) {
        
        List<Map<String, Object>> criteria = new ArrayList<Map<String, Object>>();
        
        Object value = criterion.get(VALUE);                
        String operator = (String)criterion.get(OP);
        Object options = criterion.get("options");
        
        @SuppressWarnings("unchecked")
        Map<String, Object> columns = (Map<String, Object>)columnConfig.get(COLUMNS);
        
        if (columns != null) {
            Set<Map.Entry<String, Object>> topLevelColumns = columns.entrySet();
            for (Map.Entry<String, Object> column : topLevelColumns) {
                // Only the four keys column, value, operator and options are copied; any config on
                // the original criterion is dropped, so each column is resolved through
                // columnConfig again.
                Map<String, Object> newCriterion = new HashMap<String, Object>(3);
                newCriterion.put(COLUMN, column.getKey());
                newCriterion.put(VALUE, value);
                newCriterion.put(OP, operator);
                newCriterion.put("options", options);
                criteria.add(newCriterion);
            }
        }
        
        // Same join rule as for sub-columns: NE needs every column to differ, other operators need
        // any column to match.
        String groupType = "NE".equals(operator) ? "AND" : "OR";
        
        return buildRestrictionGroup(   criteria, 
                                        groupType, 
                                        namedParameters, 
                                        columnConfig,
                                        insertWildcards);
    }
       
    /**
     * Given the criterion, beginning at the specified top-level column, 
     * collects all the leaf-level sub-criterion, adding them to the specified
     * criteria list.
     * 
     * @param criteria - the list to add the leaf-level criterion to
     * @param columnName - the columnName to start at for the sub-criterion search
     * @param value - the value for the leaf-level criterion
     * @param operator - the operator for the leaf-level criterion
     * @param columns - the column configurations to search through
     * @param options - the options to put into the leaf-level criterion
     */
    @SuppressWarnings("unchecked")
    protected void collectSubCriteria(  List<Map<String, Object>> criteria,
                                        String columnName,
                                        Object value,
                                        String operator,
                                        Map<String, Object> columns,
                                        Map<String, Object> options) {
        
        Set<Map.Entry<String, Object>> entries = columns.entrySet();
        for (Map.Entry<String, Object> e : entries) {
            // Null entries are skipped; a non-map value would fail this cast with a
            // ClassCastException.
            Map<String, Object> currentConfig = (Map<String, Object>)e.getValue();
            if (currentConfig == null) {
                continue;
            }
            
            Map<String, Object> subColumns = (Map<String, Object>)currentConfig.get(COLUMNS);            
            if (subColumns != null) {
                // Names are built by dotting the path, e.g. address plus city plus zip gives
                // address.city.zip.
                collectSubCriteria( criteria, 
                                    columnName + "." + e.getKey(), 
                                    value,
                                    operator,
                                    subColumns,
                                    options);
            }
            else {
                Map<String, Object> criterion = new HashMap<String, Object>();
                criterion.put(COLUMN, columnName + "." + e.getKey());
                criterion.put(VALUE, value);
                criterion.put(OP, operator);
                // Carrying the leaf config lets buildRestriction use it directly without looking
                // up the dotted name in columnConfig.
                criterion.put(CONFIG, currentConfig);
                criterion.put(OPTIONS, options);
                criteria.add(criterion);
            }
        }        
    }
    
    public static final String COLUMN= "column";
    public static final String COLUMNS = "columns";
    public static final String CONFIG = "config";
    public static final String OP = "operator";
    public static final String VALUE = "value";
    public static final String ANY_COLUMN = "ANY_COLUMN";
    public static final String TYPE = "type";
    public static final String OPTIONS = "options";
    
    /**
     * Utility method for getting an id for the parameter that does not have
     * any special characters.
     * @param name
     * @return id
     */
    public String nextId(String name) {
        // The counter wraps after 5000, so ids repeat after 5001 calls; it is not synchronised, so
        // concurrent callers on one builder may get the same id.
        paramId++;
        if (paramId > 5000) {
            paramId = 0;
        }
        // For example, name "qty" with a counter of 7 yields rpux_qty7.
        return "rpux_" + name + paramId;
    }
    
    /**
     * Return the RestrictionFactory.
     * @return factory.
     */
    public RestrictionFactory<V> getRestrictionFactory() {
        return restrictionFactory; 
    }
    
    /**
     * Set the RestrictionFactory.
     * @param factory
     */
    public void setRestrictionFactory(RestrictionFactory<V> factory) {
        restrictionFactory = factory;
    }
    
    /**
     * Return the GroupFactory.
     * @return factory
     */
    public GroupFactory<V> getGroupFactory() {
        return groupFactory; 
    }
    
    /**
     * Set the GroupFactory.
     * @param factory
     */
    public void setGroupFactory(GroupFactory<V> factory) {
        groupFactory = factory;
    }
    
    /** Sequential number id for the parameter names. */
    protected int paramId = 0;
    
    /** The restriction group factory for this builder. */
    protected GroupFactory<V> groupFactory;
    
    /** The restriction factory for this builder. */
    protected RestrictionFactory<V> restrictionFactory;
    
    private final static Logger log = LogManager.getLogger();

}
