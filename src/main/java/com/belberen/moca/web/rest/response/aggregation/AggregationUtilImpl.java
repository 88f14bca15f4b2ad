package com.belberen.moca.web.rest.response.aggregation;

import com.belberen.moca.web.rest.config.MocaWebFactory;
import com.belberen.moca.web.rest.request.exceptions.BadPropertyListFormatException;
import com.belberen.moca.web.rest.request.utils.RequestParameterPropertyListUtil;
import com.belberen.moca.web.rest.resources.WebResource;
import com.belberen.moca.web.rest.resources.webresourceinfo.WebResourceInfo;
import com.belberen.moca.web.rest.resources.webresourceinfo.WebResourceInfoProvider;
import com.belberen.moca.web.rest.resources.webresourceinfo.exceptions.PropertyNotFoundException;
import com.belberen.moca.web.rest.response.aggregation.exceptions.InvalidSumPropertyException;
import com.belberen.moca.web.rest.response.exceptions.InvalidSyntaxException;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Groups resources into buckets keyed by the values of the grouping properties, then builds one
 * ResourceAggregation per bucket.
 */
public class AggregationUtilImpl implements AggregationUtil {
    // Factory for resource aggregation results
    private MocaWebFactory webFactory;
    // Utility for parsing properties
    private RequestParameterPropertyListUtil requestParameterPropertyListUtil;
    // Web resource info provider for getting property data
    private WebResourceInfoProvider webResourceInfoProvider;
    // Character to separate agg property syntax blocks
    private static final String PROPERTY_DELIMITER = ",";
    // Character to denote beginning of agg property syntax block segment 
    private static final char SYNTAX_BLOCK_BEGIN = '{';
    // Character to denote end of agg property syntax block segment 
    private static final char SYNTAX_BLOCK_END = '}';

    @Override
    public List<ResourceAggregation> aggregateResources(
            Collection<? extends WebResource> resources,
            String groupByClause
            ) throws InvalidSyntaxException, PropertyNotFoundException, InvalidSumPropertyException {
        // Initialize criteria from provided groupByClause (can throw InvalidSyntaxException)
        AggregationCriteria aggregationCriteria = formAggregationCriteria(groupByClause);
        // Initialize the map structure to store aggregate data per key
        Map<AggregationKeySet, AggregationEntity> aggregateMap = 
                new HashMap<AggregationKeySet, AggregationEntity>();
        // This variable will hold the runtime class representing the
        // provided resource type.
        Class<? extends WebResource> resourceType = null;
        // Walk the provided web resources and generate
        // the aggregation results
        for(WebResource resource : resources) {
            // On the first execution of the loop the resource type
            // is not defined, so initialize based on first element.
            if(resourceType == null) {
                // Only the first resource's class is kept; later resources are not checked against
                // it, and an empty collection leaves it null.
                resourceType = resource.getClass();
            }

            // Initialize the key set for the current entry
            // This value will be used to update the aggregate data
            // in the key collision bucket for the provided web resource
            AggregationKeySet keySet = generateKeySet(resource, aggregationCriteria);

            // Get previous aggregate data at key value if available 
            AggregationEntity aggregate = aggregateMap.get(keySet);
            // If this is a new entry, get a new aggregate data object
            if (aggregate == null) {
                // New entities are stored by the put below, so the put must stay after the
                // updates.
                aggregate = new AggregationEntity();
            }
            // Increment the total number of records associated with aggregate scope
            aggregate.incrementRecordCount();

            // Update aggregate based on count properties 
            for(String countProperty : aggregationCriteria.getCountProperties()) {
                // Update the unique sets for the count properties of the
                // current resource.
                aggregate.updateUniqueCount(countProperty, resource);
            }

            // Update aggregate based on sum properties
            for(String sumProperty : aggregationCriteria.getSumProperties()) {
                // A non-numeric value throws InvalidSumPropertyException and aborts the whole
                // aggregation.
                aggregate.updateSum(sumProperty, resource);
            }

            // Put updated aggregate at key value
            aggregateMap.put(keySet, aggregate);
        }

        // Execution will only reach this point once all resources are aggregated.
        // We can now form the list of grouped data entries from aggregateMap that will be returned to the client
        return formGroupList(aggregateMap, aggregationCriteria, resourceType);
    }

    /**
     * Generate a computed {@link AggregationKeySet} for the provided
     * resource based on the grouping specifications provided in
     * aggregationCriteria.  The returned key set will be used to build the
     * final aggregated data list.
     * 
     * @param resource 
     * @param aggregationCriteria
     * @return a computed {@link AggregationKeySet} for the provided resource
     * @throws PropertyNotFoundException
     */
    private AggregationKeySet generateKeySet(WebResource resource,
            AggregationCriteria aggregationCriteria
            ) throws PropertyNotFoundException {
        // Construct AggregationKeySet for each grouping criteria
        // using the property data of the resource
        AggregationKeySet keySet = new AggregationKeySet();

        // Generate key for current resource's property data.
        for(String criteria : aggregationCriteria.getGroupingProperties()) {
            // A null property value is stored as a key too, so resources lacking a value form
            // their own group.
            keySet.addKeyProperty(criteria, getPropertyValue(resource, criteria));
        }

        // Return the populated key set
        return keySet;
    }

    /**
     * Returns a list of {@link ResourceAggregation} objects that represent the final
     * aggregation record that will be returned to the aggregation client.  The
     * object list will contain one entry per distinct set of values encountered
     * during the overall aggregation.
     * 
     * @param aggregateMap
     * @param aggregationCriteria
     * @param resourceType
     * @return list of resource aggregations
     * @throws InvalidSyntaxException
     * @throws PropertyNotFoundException
     */
    private List<ResourceAggregation> formGroupList(
            Map<AggregationKeySet, AggregationEntity> aggregateMap,
            AggregationCriteria aggregationCriteria,
            Class<? extends WebResource> resourceType
            ) throws InvalidSyntaxException, PropertyNotFoundException {
        // Collection to store final aggregation records
        List<ResourceAggregation> finalOut = new ArrayList<ResourceAggregation>();

        // For each grouping entry, generate a resource aggregation record
        // that will be returned to the response serializer
        for (Map.Entry<AggregationKeySet, AggregationEntity>  groupEntry : aggregateMap.entrySet()) {
            // Create aggregation record for current key set
            ResourceAggregation record = this.webFactory.getResourceAggregation();

            // Add each key set property to the aggregation record's
            // attribute list.  The property name will be the key and the value
            // will be the key entry value.  The data type will be determined
            // from the data type of the value.
            for (String propertyName : aggregationCriteria.getGroupingProperties()) {
                // Grouping values are echoed back with the runtime class of the value as type;
                // null values get a null type.
                ResourceAggregationDetail detail = this.webFactory.getResourceAggregationDetail();

                Object value = groupEntry.getKey().getKeyProperty(propertyName);
                detail.setPropertyName(propertyName);
                detail.setType(value == null ? null : value.getClass());
                detail.setValue(value);

                // Add Attribute to resource aggregation record.
                record.addProperty(detail);
            }

            // For each count criteria, place the uniqueness count
            // within the data attribute list.  The property name
            // will be the key and the unique count will be the property value
            for (String countProperty : aggregationCriteria.getCountProperties()) {
                ResourceAggregationDetail detail = this.webFactory.getResourceAggregationDetail();
                // Output name is the property plus "Count", for example "skuCount".
                detail.setPropertyName(countProperty + AggregationFormat.COUNT.getPropertyFormat());
                detail.setType(Integer.class);
                // Each group saw every resource in it, so the count set exists for every requested
                // count property.
                detail.setValue(groupEntry.getValue().getUniqueCount(countProperty));

                // Add attribute to resource aggregation record
                record.addProperty(detail);
            }

            // For each sum criteria, place the summed value
            // within the data attribute list.  The property name
            // will be the key and the sum value will be the property value
            for (String sumProperty : aggregationCriteria.getSumProperties()) {
                ResourceAggregationDetail detail = this.webFactory.getResourceAggregationDetail();
                // Output name is the property plus "Sum", for example "qtySum".
                detail.setPropertyName(sumProperty + AggregationFormat.SUM.getPropertyFormat());
                detail.setType(BigDecimal.class);
                detail.setValue(groupEntry.getValue().getSum(sumProperty));

                // Add Attribute to resource aggregation record.
                record.addProperty(detail);
            }


            // If count flag is set, place the number of records
            // associated with the aggregate within the data
            // attribute list.  The property name will be the
            // key and the total number of objects in the aggregate
            // will be the property value.
            if (aggregationCriteria.isCountDisplay()) {
                // Present only when "$total" was listed inside the count block.
                ResourceAggregationDetail detail = this.webFactory.getResourceAggregationDetail();
                // The output name is "$total" itself, with no property prefix.
                detail.setPropertyName(AggregationFormat.COUNTALL.getPropertyFormat());
                detail.setType(Integer.class);
                detail.setValue(groupEntry.getValue().getRecordCount());


                // Add Attribute to resource aggregation record.
                record.addProperty(detail);
            }

            // Add created ResourceAggregation to return list.
            finalOut.add(record);
        }

        // Return final group list
        return finalOut;
    }

    /**
     * Extracts the Grouping Properties, Count Properties, and Sum Properties
     * from a syntax string and forms an aggregation criteria object to
     * hold those elements. The Grouping Properties are the properties
     * that the set of resources will be grouped by into buckets of resources.
     * The Count and Sum Properties are the properties
     * for which a count or sum should be computed across each bucket
     * identified by the Grouping Properties.
     * 
     * @param groupByString
     * @return aggregation criteria
     * @throws InvalidSyntaxException
     */
    private AggregationCriteria formAggregationCriteria(
            String groupByString) throws InvalidSyntaxException {
        // Get a map of each token in the properties list
        // described within the groupByString. The order of the
        // attributes within the groupByString does not matter.
        Map<String, String> properties;
        // The parser yields a map of names to values, so each name appears once and order is not
        // kept.
        try {
            properties = this.requestParameterPropertyListUtil.parsePropertyList(groupByString);
        } catch (BadPropertyListFormatException exception) {
            // Any parse failure is reported as a syntax error against the groupBy keyword with the
            // whole clause.
            throw new InvalidSyntaxException(AggregationFormat.GROUP.getSyntaxFormat(), groupByString);
        }

        // Main container that will hold the various lists required
        // to perform count operations and summation operations within
        // the context of the current aggregate operation.
        AggregationCriteria criteria = new AggregationCriteria();

        // For each token in the map of Properties to be evaluated,
        // Determine if the current key in the properties map
        // represents a grouping, count, or summation and act
        // on the information accordingly.
        for (String property : properties.keySet()) {
            // If the current property matches the set naming convention for
            // a Count Property, then pass the string value of the current
            // from the properties map to formCountCriteria to properly populate
            // the Count Property list of AggregationCriteria
            if (property.equals(AggregationFormat.COUNT.getSyntaxFormat())) {
                // The value of "$count" must be a braced list such as "{sku,$total}".
                formCountCriteria(criteria, properties.get(AggregationFormat.COUNT.getSyntaxFormat()));
            }
            // Else, If the current set string matches the set naming convention for
            // a Sum Property, then pass the string value of the current
            // from the properties map to formSumCriteria to properly populate
            // the Sum Property list of AggregationCriteria.
            else if (property.equals(AggregationFormat.SUM.getSyntaxFormat())) {
                // The value of "$sum" must be a braced list such as "{qty,weight}".
                formSumCriteria(criteria, properties.get(AggregationFormat.SUM.getSyntaxFormat()));
            } else {
                // If neither of the above scenarios are matched,
                // then the current string represents a Grouping Property
                // that should be appended to the Grouping Property List
                // of AggregationCriteria
                criteria.addGroupingProperty(property.trim());
            }
        }
        // Return AggregationCriteria that is formed for
        // this aggregate request
        return criteria;
    }

    /**
     * Populates the count property list for the AggregationCriteria
     * object using the string representation of the aggregation
     * that will take place.
     * @param criteria
     * @param count
     * @throws InvalidSyntaxException 
     */
    private void formCountCriteria(AggregationCriteria criteria,
            String count
            ) throws InvalidSyntaxException {
        // If the count string is not valid against standard syntax,
        // throw a InvalidSyntaxException
        if(count== null || count.isEmpty()
                || count.charAt(0) != SYNTAX_BLOCK_BEGIN
                || count.charAt(count.length() - 1) != SYNTAX_BLOCK_END) {
            // Rejects null, empty, or unbraced values; "{}" passes and adds nothing.
            throw new InvalidSyntaxException(AggregationFormat.COUNT.getSyntaxFormat(), count);
        }
        // Parse the count string using the property delimiter
        String[] properties = count.substring(1, count.length() - 1).split(PROPERTY_DELIMITER);
        // Add each parsable token to the count list
        for (String property : properties) {
            // Empty pieces from input like "{a,,b}" are skipped; the "$total" check is made after
            // trimming, so " $total" is treated as the total marker.
            if (!property.isEmpty()) {
                // If the current string is the special COUNTALL attribute, then
                // turn on the "countDisplay" flag for the aggregate transaction
                if (AggregationFormat.COUNTALL.getSyntaxFormat().equals(property.trim())) {
                    criteria.setCountDisplayFlag(true);
                } else {
                    // Else, add property to count list
                    criteria.addCountProperty(property.trim());
                }
            }
        }
    }

    /**
     * Populates the sum property list for the AggregationCriteria
     * object using the string representation of the aggregation
     * that will take place.
     * @param criteria
     * @param sum
     * @throws InvalidSyntaxException 
     */
    private void formSumCriteria(AggregationCriteria criteria,
            String sum
            ) throws InvalidSyntaxException {
        // If the sum string is not valid against standard syntax,
        // throw a InvalidSyntaxException
        if (sum == null || sum.isEmpty() 
                || sum.charAt(0) != SYNTAX_BLOCK_BEGIN
                || sum.charAt(sum.length() - 1) != SYNTAX_BLOCK_END) {
            // Rejects null, empty, or unbraced values; "{}" passes and adds nothing.
            throw new InvalidSyntaxException(AggregationFormat.SUM.getSyntaxFormat(), sum);
        }

        // Parse the sum string using the property delimiter
        String[] properties = sum.substring(1, sum.length() - 1).split(PROPERTY_DELIMITER);
        // Add each parsable token to the sum list
        for (String property : properties) {
            // Empty pieces are skipped, and names are trimmed before use.
            if (!property.isEmpty()) {
                criteria.addSumProperty(property.trim());
            }
        }
    }

    /**
     * Configuration object that stores parsed information from
     * 'groupby' syntax.  This object is used to identify 
     * how an aggregation should be performed within a collection
     * of objects (Grouping), what counted properties have been identified 
     * (Count), and what summed properties have been identified.
     */
    private static class AggregationCriteria {
        // This collection represents the collection of properties that should
        // act as the primary keys of the grouping operation on aggregate
        // properties.
        private Set<String> groupingProperties;
        // This collection represents the collection of properties on which a
        // summation operation should occur within the aggregation operation.
        private Set<String> sumProperties;
        // This collection represents the collection of properties on which a
        // count operation should occur within the aggregation operation.
        private Set<String> countProperties;
        // This boolean value represents whether or not an overall count of
        // objects in a particular aggregate should be placed within the
        // ResourceAggregation returned to the client.  This attribute
        // will only show if it is explicitly requested by the client.
        private boolean countDisplay;

        public AggregationCriteria() {
            groupingProperties = new HashSet<String>();
            sumProperties = new HashSet<String>();
            countProperties = new HashSet<String>();
            countDisplay = false;
        }

        public void addGroupingProperty(String propertyName) {
            groupingProperties.add(propertyName);
        }

        public Set<String> getGroupingProperties() {
            return groupingProperties;
        }

        public void addSumProperty(String propertyName) {
            sumProperties.add(propertyName);
        }

        public Set<String> getSumProperties() {
            return sumProperties;
        }

        public void addCountProperty(String propertyName) {
            countProperties.add(propertyName);
        }

        public Set<String> getCountProperties() {
            return countProperties;
        }

        public boolean isCountDisplay() {
            return countDisplay;
        }

        public void setCountDisplayFlag(boolean countDisplay) {
            this.countDisplay = countDisplay;
        }
    }

    /**
     * This class represents a hash-able group of property values that
     * will represent an "aggregate" entity in the aggregation computational
     * process.  This object will be used when performing hash table operations
     * to store various iterations of property values within a data structure
     * that identifies the number of objects that have an equivalent set of
     * property values for all properties determined by the aggregation criteria.
     */
    private static class AggregationKeySet {
        /**
         * Maps grouping property name to that resource's value; every key set in one run has the
         * same property names.
         */
        private Map<String, Object> keyEntries;

        AggregationKeySet(){
            keyEntries = new HashMap<String, Object>();
        }

        public <T> void addKeyProperty(String propertyName, T value) {
            keyEntries.put(propertyName, value);
        }

        public Object getKeyProperty(String propertyName) {
            return keyEntries.get(propertyName);
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof AggregationKeySet)) {
                return false;
            }
            AggregationKeySet otherSet = (AggregationKeySet) obj;
            if (keyEntries.size() != otherSet.keyEntries.size()) {
                return false;
            }
            // Compares entries pairwise in iteration order; this matches only because both maps
            // hold the same names inserted the same way, which the aggregation guarantees for its
            // own keys.
            Iterator<Map.Entry<String, Object>> otherIt = otherSet.keyEntries.entrySet().iterator();
            for (Map.Entry<String, Object> entry : keyEntries.entrySet()){
                if (!entry.equals(otherIt.next())) {
                    return false;
                }
            }

            return true;
        }

        @Override
        public int hashCode() {
            // Uses only values, not names, so key sets with equal values under different names may
            // collide but still differ in equals.
            int hash = 0;
            for (Object value : keyEntries.values()) {
                // Spread the hash code by multiplying with a prime
                hash *= 37;
                if (value != null) {
                    // A null value adds nothing but still shifts the hash; for values 2 then 3 the
                    // result is 2*37*37 + 3*37.
                    hash += value.hashCode() * 37;
                }
            }

            return hash;
        }

    }

    /**
     * Represents an aggregate entity with differentiated values for
     * summation and counting.  All unique count operations and sum
     * operations reference data stored within the current aggregate
     * entity.
     */
    private class AggregationEntity {
        // Map that holds the distinct values encountered for
        // particular properties within the current aggregate
        // based on the aggregation processing criteria.
        private Map<String, Set<Object>> uniqueCountSets;
        // Map that stores the summed value within the current
        // aggregate entity primarily designated by the property name
        private Map<String, BigDecimal> sumMap;
        // Int value that represents the number of objects that
        // have been placed within the aggregate entity.
        private int recordCount;

        AggregationEntity(){
            uniqueCountSets = new HashMap<String, Set<Object>>();
            sumMap = new HashMap<String, BigDecimal>();
            recordCount = 0;
        }

        /**
         * Get number of unique variations of a property within the
         * current aggregate entity.
         * @param propertyName
         * @return number of distinct values of the property
         */
        public Integer getUniqueCount(String propertyName) {
            // Throws NullPointerException if the property was never counted in this entity.
            return uniqueCountSets.get(propertyName).size();
        }

        /**
         * Retrieve the contained numeric summation of objects
         * with the current aggregate
         * @param propertyName
         * @return numeric summation
         */
        public BigDecimal getSum(String propertyName) {
            return sumMap.get(propertyName);
        }

        /**
         * Return the number of objects contained within the
         * current aggregate
         * @return number of objects in current aggregate
         */
        public int getRecordCount() {
            return recordCount;
        }

        /**
         * Increments the number of objects present within
         * the current aggregate by one.
         */
        public void incrementRecordCount() {
            recordCount++;
        }

        /**
         * Updates the value set associated with the distinct
         * collection of values (distinct values for that particular property within
         * the aggregate).  This method will read the value using the property
         * name from the given web resource, update the
         * unique set, then store the updated value in “uniqueCountSets”
         * at the indicated property name value.
         * 
         * @param propertyName
         * @param resource
         * @throws PropertyNotFoundException 
         */
        public void updateUniqueCount(String propertyName, WebResource resource) throws PropertyNotFoundException {
            Set<Object> countSet = uniqueCountSets.get(propertyName);
            if (countSet == null) {
                countSet = new HashSet<Object>();
            }

            countSet.add(getPropertyValue(resource, propertyName));
            uniqueCountSets.put(propertyName, countSet);
        }

        /**
         * Update the value of summed variable corresponding to a
         * particular property within the current aggregate.  The 
         * summation will occur on the property represented by 'propertyName'.
         * Ensuring that the summation operation should take place on the
         * referenced property must be done before this method is called.
         * 
         * @param propertyName
         * @param resource
         * @throws InvalidSumPropertyException 
         * @throws PropertyNotFoundException 
         */
        public void updateSum(String propertyName, WebResource resource)
                throws InvalidSumPropertyException, PropertyNotFoundException {

            BigDecimal sum = sumMap.get(propertyName);
            Object value = getPropertyValue(resource, propertyName);

            if (sum == null) {
                // Starts from zero, so a group where every value is null sums to 0 rather than
                // null.
                sum = new BigDecimal(BigInteger.ZERO);
            }
            if (value != null) {
                // Any Number subtype is accepted; anything else fails the request.
                if (Number.class.isAssignableFrom(value.getClass()) == false) {
                    throw new InvalidSumPropertyException(propertyName);
                }
                Number number = (Number)value;
                // Goes through double, so large longs or exact BigDecimal values can lose
                // precision before being added.
                sum = sum.add(BigDecimal.valueOf(number.doubleValue()));
            }

            sumMap.put(propertyName, sum);
        }

    }

    /**
     * Any failure while reading, including an unknown name, is reported as
     * PropertyNotFoundException with the cause kept.
     */
    private Object getPropertyValue(WebResource resource, String propertyName) throws PropertyNotFoundException {
        // Read property data from internal object data in the
        // found web resource bean
        WebResourceInfo resourceInfo = webResourceInfoProvider.getWebResourceInfo(resource
                .getClass());
        Object propertyValue;
        try {
            propertyValue = resourceInfo.readProperty(resource, propertyName);
        } catch (Exception e) {
            throw new PropertyNotFoundException(propertyName, e);
        }
        return propertyValue;
    }

    @Autowired
    public void setRequestParameterPropertyListUtil(
            RequestParameterPropertyListUtil propertyListUtil) {
        this.requestParameterPropertyListUtil = propertyListUtil;
    }

    @Autowired
    public void setWebResourceInfoProvider(WebResourceInfoProvider infoProvider) {
        this.webResourceInfoProvider = infoProvider;
    }

    @Autowired
    public void setMocaWebFactory(MocaWebFactory webFactory) {
        this.webFactory = webFactory;
    }
}
