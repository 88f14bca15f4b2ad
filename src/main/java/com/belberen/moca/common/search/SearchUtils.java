/*
 * Static helpers that build and reshape the nested maps used by searches. Column metadata is a
 * tree in which each level has a "columns" key mapping field names either to a {"type": ...} map
 * or to another wrapped level. getIndexedFieldsForClass builds the tree from Hibernate Search
 * metadata, and addColumnMapping and removeColumnMapping edit it. pluckColumns reduces it to a
 * name tree with null leaves, and buildProjectionList walks that shape into dotted paths. The
 * query and sort stack variables are parsed into criteria maps and sort parameters, authorization
 * restrictions are appended as criteria, and projected result rows are rebuilt into nested maps
 * through processProjectionList and processRow.
 */
package com.belberen.moca.common.search;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaValue;
import com.belberen.moca.common.search.query.SearchQueryFilterParseException;
import com.belberen.moca.common.search.query.SearchQueryParseException;
import com.belberen.moca.common.search.query.SearchQueryQueryParseException;
import com.belberen.moca.common.search.query.SearchQuerySortParameterParseException;
import com.belberen.moca.common.search.query.parameter.SortParameter;
import com.belberen.moca.common.search.query.parameter.SortParameterParser;
import com.belberen.moca.common.search.query.restriction.AuthorizationRestriction;
import com.belberen.moca.db.hibernate.HibernateTools;
import com.belberen.util.Pair;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.hibernate.search.engine.metadata.impl.EmbeddedTypeMetadata;
import org.hibernate.search.engine.metadata.impl.PropertyMetadata;
import org.hibernate.search.engine.metadata.impl.TypeMetadata;
import org.hibernate.search.engine.spi.DocumentBuilderIndexedEntity;
import org.hibernate.search.engine.spi.EntityIndexBinding;
import org.hibernate.search.engine.spi.SearchFactoryImplementor;

public final class SearchUtils {

    private SearchUtils() {}

    /**
     * Prefers an interface whose simple name appears in the type's own name, e.g. FooImpl gives
     * Foo. Failing that it uses the last "belberen" interface seen, and failing that the type's
     * own simple name.
     */
    public static String getInterfaceSimpleName(Class<?> type) {
        Class<?> assignableClass = type;
        Class<?> likelyAlternative = null;
        for (Class<?> nextInterface : type.getInterfaces()) {
            String interfaceName = nextInterface.getSimpleName();
            // contains is a substring test, so FooImpl implementing Serializable and Foo matches
            // Foo as soon as it is reached. A shorter interface name inside a longer class name
            // also counts as a match.
            if (type.getSimpleName().contains(interfaceName)) {
                assignableClass = nextInterface;
                break;
            } 
            // Otherwise remember one of the product's own interfaces as a fallback
            else if (nextInterface.getCanonicalName().contains("belberen")) {
                likelyAlternative = nextInterface;
            }
        }
        // assignableClass still being type means the loop found no name match.
        if (assignableClass == type && likelyAlternative != null) {
            assignableClass = likelyAlternative;
        }
        return assignableClass.getSimpleName();
    }
    
    /**
     * Returns {"columns": {...}} for the entity's indexed fields. An entity with no index binding
     * gives {"columns": {}}. Top-level types come from a JavaBeans PropertyDescriptor, which needs
     * a getter and setter for the accessor name and throws IntrospectionException when they are
     * missing.
     */
    public static Object getIndexedFieldsForClass(Class<?> entityClass) throws IntrospectionException {
        Map<String, Object> fields = new HashMap<String, Object>();

        // The full-text view of the session from HibernateTools is opened only to reach the search
        // factory that holds the index metadata.
        SearchFactoryImplementor searchFactoryImplementor =
                (SearchFactoryImplementor) org.hibernate.search.Search.getFullTextSession(HibernateTools.getSession())
                .getSearchFactory();
        EntityIndexBinding entityIndexBinding =
            searchFactoryImplementor.getIndexBinding(entityClass);

        if (entityIndexBinding != null) {
            @SuppressWarnings("rawtypes")
            DocumentBuilderIndexedEntity indexedEntity = entityIndexBinding.getDocumentBuilder();
            TypeMetadata entityMeta = indexedEntity.getMetadata();
            List<PropertyMetadata> propertyMetadatas =
                    new ArrayList<PropertyMetadata>(entityMeta.getAllPropertyMetadata());
            // The id property is not part of getAllPropertyMetadata, so it is added here to a
            // copy of the list the metadata returned.
            propertyMetadatas.add(entityMeta.getIdPropertyMetadata());
            for (PropertyMetadata propertyMeta : propertyMetadatas) {
                String fieldName = propertyMeta.getPropertyAccessorName();
                Map<String,Object> typeMap = new HashMap<String,Object>();
                PropertyDescriptor descriptor = new PropertyDescriptor(fieldName, entityClass);
                // The value stored here is a Class object, which buildProjectionList treats as a
                // leaf.
                typeMap.put("type", descriptor.getPropertyType());
                fields.put(fieldName, typeMap);
            }

            // Each embedded object becomes a nested {"columns": {...}} entry under its embedded
            // field name. The children map is attached before the recursive call fills it, so the
            // filled entries show up in the tree.
            for (EmbeddedTypeMetadata embeddedMeta : entityMeta.getEmbeddedTypeMetadata()) {
                Map<String,Object> children = new HashMap<String,Object>();
                Map<String,Object> columns = new HashMap<String,Object>();
                columns.put(COLUMNS, children);
                fields.put(embeddedMeta.getEmbeddedFieldName(), columns);
                getEmbeddedFields(embeddedMeta, children);
            }
        }
        
        Map<String, Object> wrap = new HashMap<String, Object>();
        wrap.put(COLUMNS, fields);
        return wrap;
    }
    
    @SuppressWarnings("rawtypes")
    private static void getEmbeddedFields(EmbeddedTypeMetadata parentMeta, Map<String,Object> fields) {
        for (PropertyMetadata propertyMetadata : parentMeta.getAllPropertyMetadata()) {
            String fieldName = propertyMetadata.getPropertyAccessorName();
            Map<String,Object> typeMap = new HashMap<String,Object>();
            typeMap.put("type", propertyMetadata.getPropertyAccessor().getType().getName());
            fields.put(fieldName, typeMap);
        }
        for (EmbeddedTypeMetadata embeddedMeta : parentMeta.getEmbeddedTypeMetadata()) {
            Map<String,Object> grandchildren = new HashMap<String,Object>();
            Map<String,Object> children = new HashMap<String,Object>();
            children.put(COLUMNS, grandchildren);
            fields.put(embeddedMeta.getEmbeddedFieldName(), children);
            getEmbeddedFields(embeddedMeta, grandchildren);
        }
    }

    /**
     * Parses a JSON array of objects with Jackson, one map per object, so [{"column":"a"}] gives a
     * list of one map. Any IOException from Jackson, such as malformed JSON or a top-level object
     * instead of an array, is logged and rethrown as SearchQueryFilterParseException.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static List<Map<String, Object>> parseFilterQueryString(
            String query) throws SearchQueryFilterParseException {
        try {
            // The raw List cast lets the HashMap element type be returned as Map.
            return (List) mapper.readValue(query, filterQueryListTypeRef);
        } catch (IOException e) {
            log.error("Could not parse filter query string: [" + query + "]");
            throw new SearchQueryFilterParseException(query, e);
        }
    }

    /**
     * Splits on commas and parses each piece with SortParameterParser, keeping their order, so
     * "a,b" gives two parameters. Pieces are not trimmed here. String.split drops trailing empty
     * pieces, so "a,b," also gives two, but the empty middle piece of "a,,b" is passed to the
     * parser. An IllegalArgumentException from any piece fails the whole string as
     * SearchQuerySortParameterParseException.
     */
    public static List<SortParameter> parseOrderByQueryString(String query) 
            throws SearchQuerySortParameterParseException {
        List<SortParameter> r = new ArrayList<SortParameter>();
        
        // Return empty list if it is null or empty
        if (query == null || query.isEmpty()) {
            return r;
        }
        
        try {
            for (String part : query.split(",")) {
                r.add(SortParameterParser.parse(part));
            }
            return r;
        } catch (IllegalArgumentException e) {
            throw new SearchQuerySortParameterParseException(query, e);
        }
    }
    
    /**
     * Turns a free-text search given as a JSON array, such as ["x", 5], into a single criterion
     * {"OR": [...]}. Each entry matches one value with EQ against the column name ANY_COLUMN. An
     * empty array yields [{"OR": []}].
     */
    public static List<Map<String, Object>> parseSearchQueryString( 
            String query) throws SearchQueryParseException {
        try {
            // Step 1: Parse the query as a JSON list and transform it into the filter-like JSON list.
            List<Object> queryList = mapper.readValue(query, searchQueryListTypeRef);
            List<Map<String, Object>> transformedList = new ArrayList<Map<String, Object>>();
            
            // Step 2: Transform each entry in the list into a filter map entry
            for (Object value : queryList) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("column", "ANY_COLUMN");
                map.put("value", value);
                map.put("operator", "EQ");
                transformedList.add(map);
            }
            
            // Step 3. Mark this query as an OR of all the entries combine and return the list
            Map<String, Object> orMap = new HashMap<String, Object>();
            orMap.put("OR", transformedList);
            
            List<Map<String, Object>> criteria = new ArrayList<Map<String, Object>>();
            criteria.add(orMap);
            
            return criteria;
        } catch (IOException e) {
            // If we cannot parse the list JSON, log and throw
            log.error("Could not parse search query string: [" + query + "]");
            throw new SearchQueryQueryParseException(query ,e);
        }
    }

    /**
     * When getStackVariable returns null this falls back to "[]", which parseFilterQueryString
     * reads as an empty list.
     */
    public static String getFilterQueryString(MocaContext ctx) {
        MocaValue jsonString = ctx.getStackVariable("query");
        if (jsonString != null) {
            return jsonString.asString();
        } else {
            return "[]";
        }
    }
    
    /**
     * When sort is not set this returns an empty string, which parseOrderByQueryString turns into
     * an empty list.
     */
    public static String getOrderByQueryString(MocaContext ctx) {
        MocaValue jsonString = ctx.getStackVariable("sort");

        if (jsonString != null) {
            return jsonString.asString();
        } else {
            return "";
        }
    }
    
    /**
     * Rebuilds one projected row, an Object[] parallel to columnNames and nodesList, into a nested
     * map. Both lists must be at least as long as the row. Nodes [a,b,c] with name c and value 7
     * give {a={b={c=7}}}, and the paths a.b.c and a.b.d share the same a and b maps. An
     * intermediate key that already holds a non-map value fails the cast.
     */
    public static Map<String,Object> processRow(Object rowObj, List<String> columnNames, List<List<String>> nodesList) {
        
        Object[] row = (Object[]) rowObj;
        Map<String,Object> processedRow = new HashMap<String,Object>();
        
        for (int i = 0; i < row.length; i++) {
            List<String> nodes = nodesList.get(i);
            String name = columnNames.get(i);
            Object value = row[i];
            
            // An empty node list stores the value directly at the top level.
            if (nodes.isEmpty()) {
                processedRow.put(name, value);
            } else {
                Map<String,Object> node = processedRow;
                
                // The last node is the column's own name, so only the first size minus one nodes
                // become maps. With a single node the count is 0 and the value lands at the top
                // level.
                int nodeCount = nodes.size() - 1;
                for (int j = 0; j < nodeCount; j++) {
                    String nodeName = nodes.get(j);
                    @SuppressWarnings("unchecked")
                    Map<String,Object> nextNode = (Map<String, Object>) node.get(nodeName);
                    if (nextNode == null) {
                        nextNode = new HashMap<String,Object>();
                        node.put(nodeName, nextNode);
                    }
                    node = nextNode; 
                }
                
                node.put(name, value);
            }
        }
       
        return processedRow;
    }
    
    /**
     * Derives names and node paths from the projection list once, then reuses them for every row.
     */
    public static List<?> processProjectedResults(List<?> results, String[] projectionList) {
        Pair<List<String>, List<List<String>>> processingLists = processProjectionList(projectionList);
        return processProjectedResults(results, processingLists.getFirst(), processingLists.getSecond());
    }
    
    /**
     * Each result must be an Object[] in projection order. Output rows keep the input order.
     */
    public static List<?> processProjectedResults(List<?> results, List<String> columnNames, List<List<String>> nodesList) {
        List<Object> processedRows = new ArrayList<Object>();
        
        for (Object row : results) {
            processedRows.add(processRow(row, columnNames, nodesList));
        }
        
        return processedRows;
    }
    
    /**
     * Splits each dotted path into nodes and takes the last part as the column name, so
     * "address.city" gives the name city and the nodes [address, city]. An empty path or "." is
     * kept whole as both the name and the single node, because splitting "." on dots would give no
     * parts at all.
     */
    public static Pair<List<String>,List<List<String>>> processProjectionList(String[] projectionList) {
        List<String> names = new ArrayList<String>();
        List<List<String>> nodesList = new ArrayList<List<String>>();
        
        for (String path : projectionList) {
            List<String> nodes = new ArrayList<String>();
            
            if (path.isEmpty() || path.equals(".")) {
                names.add(path);
                nodes.add(path);
            } else {
                String[] parts = path.split("\\.");
                names.add(parts[parts.length - 1]);
                nodes.addAll(Arrays.asList(parts));
            }
            
            nodesList.add(nodes);
        }
        
        return new Pair<List<String>, List<List<String>>>(names, nodesList);
    }
    
    /**
     * Builds a list of the full dotted paths of all nested properties in the given columns map.
     * @param columns the column map to walk
     * @return the full paths of all leaf properties
     */
    @SuppressWarnings({ "unchecked" })
    public static List<String> buildProjectionList(Map<String,Object> columns) {
        ArrayList<String> fullPaths = new ArrayList<String>();
        for (Map.Entry<String, Object> entry : columns.entrySet()) {
            Object value = entry.getValue();
            // A Class value or null marks a leaf, and any other value is cast to a nested name
            // map. {a={b=null}, c=null} gives a.b and c, in the map's iteration order. A nested
            // empty map adds no path.
            if (value instanceof Class == false && value != null) {
                Map<String,Object> childNames = (Map<String,Object>) value;
                List<String> childPaths = SearchUtils.buildProjectionList(childNames);
                for (String childPath : childPaths) {
                    fullPaths.add(entry.getKey() + '.' + childPath);
                }
            } else {
                fullPaths.add(entry.getKey());
            }
        }
        return fullPaths;
    }
    
    @SuppressWarnings("unchecked")
    public static Map<String, Object> pluckColumns(Map<String,Object> columns) {
        if (columns == null) {
            return null;
        }
        
        Map<String, Object> unwrapped = (Map<String, Object>) columns.get(COLUMNS);
        
        Map<String, Object> plucked = new HashMap<String, Object>();
        
        if (unwrapped != null) {
            for (Map.Entry<String, Object> columnEntry : unwrapped.entrySet()) {
                Map<String, Object> columnMap = (Map<String, Object>) columnEntry.getValue();
                
                plucked.put(columnEntry.getKey(), pluckColumns(columnMap));
            }
        }
        
        return !plucked.isEmpty() ? plucked : null;
    }

    /**
     * Appends at most one criterion per restriction to criteriaOut, and a null list adds nothing.
     * Values are read with next after reset until next returns null. One value gives a plain
     * {column, operator, value} map, several are wrapped in {"OR": [...]}, and none adds no
     * criterion. In every case the path is registered in columnsOut.
     */
    public static void convertAuthorizationsToCriteria(
            List<AuthorizationRestriction> authorizations, List<Map<String, Object>> criteriaOut,
            Map<String, Object> columnsOut) {
        
        if (authorizations == null) {
            return; 
        }
        
        for (AuthorizationRestriction restriction : authorizations) {
            String path = restriction.getPath();
            Class<?> type = restriction.getType();
            
            Operator operator = restriction.getOperator();
            List<Map<String,Object>> processedRestrictions = new ArrayList<Map<String,Object>>();
            
            restriction.reset();
            Object value = restriction.next();
            while (value != null) {
                Map<String,Object> criterion = new HashMap<String,Object>();
                processedRestrictions.add(criterion);
                
                criterion.put("column", path);
                // toString gives the two-letter code, so LessThan becomes "LT", the same form as
                // the "EQ" used in parseSearchQueryString.
                criterion.put("operator", operator.toString());
                criterion.put("value", value);
                
                value = restriction.next();
            }
            
            if (processedRestrictions.size() > 1) {
                Map<String,Object> orMap = new HashMap<String,Object>();
                orMap.put("OR", processedRestrictions);
                
                criteriaOut.add(orMap);
            } else if (processedRestrictions.size() == 1) {
                criteriaOut.add(processedRestrictions.get(0));
            }
            
            // Register the restricted path as a column with its type
            Map<String, Object> typeMap = new HashMap<String, Object>();
            typeMap.put("type", type);
            // The entry goes straight into columnsOut, keyed by the path as given rather than
            // nested under "columns". A repeated path overwrites the earlier type.
            columnsOut.put(path, typeMap);
        }
    }
    
    /**
     * Walks pathTo through nested "columns" levels, creating any that are missing, and merges
     * newColumnConfig into the map at the end. The path ("a","b") on {} gives
     * {"columns":{a={"columns":{b=config}}}}. putAll overwrites matching keys and keeps the
     * others. An empty pathTo throws ArrayIndexOutOfBoundsException on the first element.
     */
    public static void addColumnMapping(Map<String, Object> mappings, Map<String, Object> newColumnConfig, String... pathTo) {
        @SuppressWarnings("unchecked")
        Map<String, Object> columns = (Map<String, Object>) mappings.get(COLUMNS);
        
        if (columns == null) {
            columns = new HashMap<String, Object>();
            mappings.put(COLUMNS, columns);
        }
        
        int pathLength = pathTo.length;
        
        String columnName = pathTo[0];
        
        @SuppressWarnings("unchecked")
        Map<String, Object> column = (Map<String, Object>) columns.get(columnName);
        
        if (column == null) {
            column = new HashMap<String, Object>();
            columns.put(columnName, column);
        }
        
        if (pathLength == 1) {
            column.putAll(newColumnConfig);
        } else {
            addColumnMapping(column, newColumnConfig, Arrays.copyOfRange(pathTo, 1, pathLength));
        }
    }
    
    /**
     * Removes the last path element from its parent level. A missing level along the way ends the
     * call without change. Parent levels are left in place even if they become empty.
     */
    public static void removeColumnMapping(Map<String, Object> mappings, String... pathTo) {
        @SuppressWarnings("unchecked")
        Map<String, Object> columns = (Map<String, Object>) mappings.get(COLUMNS);
        
        if (columns == null) {
            return;
        }
        
        int pathLength = pathTo.length;
        
        String columnName = pathTo[0];
        
        if (pathLength == 1) {
            columns.remove(columnName);
        } else {
            @SuppressWarnings("unchecked")
            Map<String, Object> column = (Map<String, Object>) columns.get(columnName);
            
            if (column != null) {
                removeColumnMapping(column, Arrays.copyOfRange(pathTo, 1, pathLength));
            }
        }
    }

    /**
     * The HashMap element type makes Jackson build a HashMap for each JSON object.
     */
    private final static TypeReference<List<HashMap<String,Object>>> filterQueryListTypeRef = 
            new TypeReference<List<HashMap<String,Object>>>() {};
    /**
     * Elements stay untyped, so strings, numbers and nested values from the search array pass
     * through as Jackson's default Java types.
     */
    private final static TypeReference<List<Object>> searchQueryListTypeRef =
            new TypeReference<List<Object>>() {};
            
    /**
     * Key that wraps each level of field names in the column tree, read and written by every
     * column helper here.
     */
    public static final String COLUMNS = "columns";
    
    private final static ObjectMapper mapper = new ObjectMapper();

    private static Logger log = LogManager.getLogger(SearchUtils.class);

}
