/*
 * Sorts and truncates result lists in place. sortList looks at the first element to choose a path:
 * WebResource lists compare on properties read through the injected WebResourceInfoProvider, and
 * ResourceAggregation lists compare on values stored in each aggregation under the property name.
 * Both paths parse the orderBy clause into OrderByCriterion objects, each a property name plus a
 * direction. A chained comparator applies these in clause order until one differs. limitResults
 * parses the top string and removes every element past that count, and the provider must be set
 * through its setter before a WebResource list is sorted.
 */
package com.belberen.moca.web.rest.response.ordering;

import com.belberen.moca.web.rest.exceptions.WebServiceException;
import com.belberen.moca.web.rest.exceptions.WebServiceRuntimeException;
import com.belberen.moca.web.rest.resources.WebResource;
import com.belberen.moca.web.rest.resources.webresourceinfo.WebResourceInfo;
import com.belberen.moca.web.rest.resources.webresourceinfo.WebResourceInfoProvider;
import com.belberen.moca.web.rest.resources.webresourceinfo.exceptions.PropertyNotFoundException;
import com.belberen.moca.web.rest.response.aggregation.ResourceAggregation;
import com.belberen.moca.web.rest.response.aggregation.ResourceAggregationDetail;
import com.belberen.moca.web.rest.response.exceptions.InvalidSyntaxException;
import com.belberen.moca.web.rest.response.ordering.exceptions.InvalidTopFormatException;
import com.belberen.moca.web.rest.response.ordering.exceptions.UnsupportedSortTypeException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class ReturnValueSortingUtilImpl implements ReturnValueSortingUtil {
    
    /**
     * Set only through setWebResourceInfoProvider and read only on the WebResource path, where
     * getPropertyValue calls it for each comparison.
     */
    private WebResourceInfoProvider webResourceInfoProvider;
    
    /** Property delimiter */
    private static final String PROPERTY_DELIMITER = ",";
    /** Brace */
    private static final char SYNTAX_BLOCK_BEGIN = '{';
    /** Brace */
    private static final char SYNTAX_BLOCK_END = '}';
    /** Property operator */
    private static final String ORDERING_OPERATOR = ":";
    
    @Override
    public void sortList(List<?> resources, String sortStr)
    throws InvalidSyntaxException {
        // A null clause, a null list or an empty list returns at once, and a list whose first
        // element is neither type is left unsorted.
        if (sortStr == null || resources == null || resources.isEmpty()) {
            return;
        }
        // Only the first element's type selects the comparator, so every element is expected to
        // share that type.
        Object exampleObject = resources.iterator().next();
        
        if (WebResource.class.isAssignableFrom(exampleObject.getClass())) {
            List<OrderByCriterion> criteria =
                generateCriteriaFromClause(sortStr, (WebResource)exampleObject);
            // Collections.sort is stable, so elements that tie on every criterion keep their
            // original relative order; property read failures leave the sort as
            // WebServiceRuntimeException.
            Collections.sort((List<WebResource>) resources, new ResourceComparator(criteria));
        } else if (ResourceAggregation.class.isAssignableFrom(exampleObject.getClass())) {
            List<OrderByCriterion> criteria =
                    generateCriteriaFromClause(sortStr);
                // Aggregations are compared on values looked up by name in each aggregation, not
                // on properties read from a class.
                Collections.sort((List<ResourceAggregation>) resources, new GroupComparator(criteria));
        }
    }
    
    @Override
    public void limitResults(List<?> list, String limitString)
        throws InvalidTopFormatException {

        int limit;
        try {
            // Integer.parseInt rejects null, blanks, decimals and values outside int range, so
            // inputs such as "abc" or "2.5" become InvalidTopFormatException.
            limit = Integer.parseInt(limitString);
        } catch (NumberFormatException e) {
            throw new InvalidTopFormatException(limitString);
        }
        
        // Zero and negative values are rejected as well, so any accepted limit is at least 1.
        if (limit <= 0) {
            throw new InvalidTopFormatException(limitString);
        }
        
        // A list already within the limit is untouched, e.g. 3 elements with top 5.
        if (list.size() <= limit) {
            return;
        } else {
            // The iterator starts at index limit and removes the tail one element at a time; with
            // 10 elements and top 3, indices 3 to 9 go and 3 remain, so the list must support
            // removal through its list iterator.
            Iterator<?> iterator = list.listIterator(limit);
            while (iterator.hasNext()) {
                iterator.next();
                iterator.remove();
            }
        }
    }
    
    /**
     * Each comma-separated entry is split on colons: the trimmed text before the first colon is
     * the property name, and the entry is descending only when the second part equals desc
     * ignoring case. So "{name:desc, age}" yields name descending, then age ascending.
     */
    private List<OrderByCriterion> generateCriteriaFromClause
        (String orderByClause, WebResource resource) throws InvalidSyntaxException {
        
        String[] properties;
        List<OrderByCriterion> criteria = new ArrayList<OrderByCriterion>();
        orderByClause = addOuterBracing(orderByClause);

        // After bracing, this test fails only for a clause that starts with { but does not end
        // with }, such as "{name", which raises InvalidSyntaxException.
        if (!orderByClause.isEmpty()
                && orderByClause.charAt(0) == SYNTAX_BLOCK_BEGIN
                && orderByClause.charAt(orderByClause.length() - 1) == SYNTAX_BLOCK_END) {
            // Consecutive commas give empty entries that are skipped; an empty clause becomes "{}"
            // and yields no criteria, so every comparison returns 0 and the order stays as it was.
            properties = orderByClause.substring(
                    1, orderByClause.length() - 1).split(PROPERTY_DELIMITER);
            for (String property : properties) {
                // An entry of only spaces is not empty, so it produces a criterion with a blank
                // property name.
                if (!property.isEmpty()) {
                    String[] subProperties = property.split(ORDERING_OPERATOR);
                    // Any second part other than desc, including asc or an unknown word, leaves
                    // the entry ascending.
                    boolean descending = (subProperties.length > 1)
                        && ReturnValueSortingFormat.DESC.getSyntaxFormat().
                        equalsIgnoreCase(subProperties[1].trim());
                    String propertyName = subProperties[0].trim();
                    criteria.add(generateCriterion(propertyName, descending));
                }
            }
        } else {
            throw new InvalidSyntaxException(ReturnValueSortingFormat.ORDERBY.getSyntaxFormat(),
                    orderByClause);
        }

        return criteria;
    }
    
    /**
     * Parses the same syntax as the WebResource overload; the resulting names are later resolved
     * against aggregation details by GroupComparator.
     */
    private List<OrderByCriterion> generateCriteriaFromClause
        (String orderByClause) throws InvalidSyntaxException {
        
        String[] properties;
        List<OrderByCriterion> criteria = new ArrayList<OrderByCriterion>();
        orderByClause = addOuterBracing(orderByClause);
    
        if (!orderByClause.isEmpty()
                && orderByClause.charAt(0) == SYNTAX_BLOCK_BEGIN
                && orderByClause.charAt(orderByClause.length() - 1) == SYNTAX_BLOCK_END) {
            properties = orderByClause.substring(
                    1, orderByClause.length() - 1).split(PROPERTY_DELIMITER);
            for (String property : properties) {
                if (!property.isEmpty()) {
                    String[] subProperties = property.split(ORDERING_OPERATOR);
                    boolean descending = (subProperties.length > 1)
                        && ReturnValueSortingFormat.DESC.getSyntaxFormat().
                        equalsIgnoreCase(subProperties[1].trim());
                    String propertyName = subProperties[0].trim();
                    criteria.add(generateCriterion(propertyName, descending));
                }
            }
        } else {
            throw new InvalidSyntaxException(ReturnValueSortingFormat.ORDERBY.getSyntaxFormat(),
                    orderByClause);
        }
    
        return criteria;
    }
    
    /**
     * Wraps the clause in braces unless it already starts with {, so "name:desc" becomes
     * "{name:desc}" and the empty string becomes "{}".
     */
    private String addOuterBracing(String propertyList) {
        if (propertyList.isEmpty() || propertyList.charAt(0) != SYNTAX_BLOCK_BEGIN) {
            propertyList = SYNTAX_BLOCK_BEGIN + propertyList + SYNTAX_BLOCK_END;
        }
        return propertyList;
    }
    
    private OrderByCriterion generateCriterion(String propertyName,
            boolean descending) {
        return new OrderByCriterion(propertyName, descending);
    }
    
    /**
     * Looks up resource metadata by the runtime class and reads the named property. Any exception
     * from the read becomes PropertyNotFoundException, and a null value is returned so the
     * comparator can apply its null ordering. A value that is not Comparable raises
     * UnsupportedSortTypeException.
     */
    private Comparable<Object> getPropertyValue(WebResource resource,
            String propertyName) throws PropertyNotFoundException,
            UnsupportedSortTypeException {

        WebResourceInfo resourceInfo = webResourceInfoProvider
                .getWebResourceInfo(resource.getClass());
        Object propertyValue = null;
        try {
            propertyValue = resourceInfo.readProperty(resource, propertyName);
        } catch (Exception e) {
            throw new PropertyNotFoundException(propertyName, e);
        }
        if (propertyValue == null) {
            return null;
        } else if (Comparable.class.isInstance(propertyValue)) {
            // compareTo later receives the other resource's value for the same property, so both
            // values must be comparable with each other.
            @SuppressWarnings("unchecked")
            Comparable<Object> comparablePropertyValue = (Comparable<Object>) propertyValue;
            return comparablePropertyValue;
        } else {
            throw new UnsupportedSortTypeException(propertyName);
        }
    }
    
    /**
     * A name missing from the aggregation is PropertyNotFoundException. The Comparable check uses
     * the declared type rather than the value, so a null value with a Comparable type is returned
     * and ordered as null.
     */
    private Comparable<Object> getPropertyValue(ResourceAggregation resourceAggregation,
            String propertyName) throws PropertyNotFoundException,
            UnsupportedSortTypeException {

        // Group by properties will be a key/value pair for each resource
        // aggregation. so the property name is the key, just return the
        // value
        ResourceAggregationDetail valueAndType = resourceAggregation.getProperty(propertyName);
        if (valueAndType == null) {
            throw new PropertyNotFoundException(propertyName);
        } else if (!Comparable.class.isAssignableFrom(valueAndType.getType())) {
            throw new UnsupportedSortTypeException(propertyName);
        } else {
            @SuppressWarnings("unchecked")
            Comparable<Object> comparablePropertyValue = (Comparable<Object>) valueAndType.getValue();
            return comparablePropertyValue;
        }
    }
    
    /**
     * OrderByCriterion
     */
    private static class OrderByCriterion implements Comparator<Comparable<Object>>, Serializable {
        private static final long serialVersionUID = 1L;
        /** Property name */
        private String propertyName;
        /** Descending */
        private Boolean descending;
        
        /**
         * Constructor
         * @param propertyName Property name
         * @param descending Descending
         */
        OrderByCriterion(String propertyName, boolean descending) {
            this.propertyName = propertyName;
            this.descending = descending;
        }

        /**
         * Compares property values of the two given objects, using <code>
         * descending</code> to determine order
         */
        public int compare(Comparable<Object> propertyA, Comparable<Object> propertyB) {
            // Nulls sort first when ascending and last when descending; ascending [3, null, 1]
            // becomes [null, 1, 3], and descending gives [3, 1, null].
            if (propertyA == null && propertyB == null) {
                return 0;
            } else if (propertyA == null) {
                if (isDescending()) {
                    return 1;
                }
                return -1;
            } else if (propertyB == null) {
               if (isDescending()) {
                   return -1;
               }
               return 1;
           } else {
               if (isDescending()) {
                   // Descending swaps the operands instead of negating the result, which also
                   // stays correct when compareTo returns Integer.MIN_VALUE.
                   return (propertyB).compareTo(propertyA);
               }
               return (propertyA).compareTo(propertyB);
           }
        }
        
        /**
         * Property name getter
         */
        public String getPropertyName() {
            return propertyName;
        }
        
        /**
         * Descending getter
         */
        public Boolean isDescending() {
            return descending;
        }
        
    }
    
    /**
     * Comparator for WebResources
     */
    private class ResourceComparator implements
            Comparator<WebResource> {
        
        private List<OrderByCriterion> orderByCriteria;

        ResourceComparator(List<OrderByCriterion> orderByCriteria) {
            this.orderByCriteria = orderByCriteria;
        }

        public int compare(WebResource resourceA, WebResource resourceB) {
            int res = 0;
            Iterator<OrderByCriterion> it = orderByCriteria.listIterator();

            // Criteria run in clause order and the first non-zero result ends the loop, so later
            // properties only break ties; an empty criteria list makes every pair equal.
            while (res == 0 && it.hasNext()) {
                OrderByCriterion criterion = it.next();
                try {
                    // Property values are read afresh from both resources on every comparison
                    // rather than cached.
                    res = criterion.compare(getPropertyValue(resourceA, criterion
                                    .getPropertyName()),
                            getPropertyValue(resourceB, criterion
                                    .getPropertyName()));
                } catch (WebServiceException e) {
                    // Comparator.compare declares no exceptions, so read errors are wrapped to
                    // leave compare and abort the sort.
                    throw new WebServiceRuntimeException(e);
                }
            }
            return res;
        }
    }
    
    private class GroupComparator implements
        Comparator<ResourceAggregation> {
    
        private List<OrderByCriterion> orderByCriteria;
    
        GroupComparator(List<OrderByCriterion> orderByCriteria) {
            this.orderByCriteria = orderByCriteria;
        }
    
        public int compare(ResourceAggregation resourceA, ResourceAggregation resourceB) {
            int res = 0;
            Iterator<OrderByCriterion> it = orderByCriteria.listIterator();
    
            // Uses the same tie-breaking loop as ResourceComparator, with values taken from the
            // aggregation detail lookup.
            while (res == 0 && it.hasNext()) {
                OrderByCriterion criterion = it.next();
                try {
                    res = criterion.compare(getPropertyValue(resourceA, criterion
                                    .getPropertyName()), getPropertyValue(resourceB,
                            criterion.getPropertyName()));
                } catch (WebServiceException e) {
                    throw new WebServiceRuntimeException(e);
                }
            }
            return res;
        }
    }
    
    /**
     * Spring setter injection of the provider, which must happen before any WebResource list is
     * sorted.
     */
    @Autowired
    public void setWebResourceInfoProvider(WebResourceInfoProvider webResourceInfoProvider) {
        this.webResourceInfoProvider = webResourceInfoProvider;
    }
    
}
