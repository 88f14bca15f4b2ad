/*
 * Keeps an aggregation group's details in a hash map keyed by each detail's property name, so
 * adding a detail with an existing name replaces the earlier one. Equality and hash both come from
 * that map.
 */
package com.belberen.moca.web.rest.response.aggregation;

import java.util.HashMap;
import java.util.Map;

public class ResourceAggregationImpl implements ResourceAggregation{

    @Override
    public boolean equals(Object obj) {
    
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        
        // Any ResourceAggregation implementation can compare equal, since only getProperties is
        // consulted.
        if (!(obj instanceof ResourceAggregation)) {
            return false;
        }
        
        if (properties == null) {
            return false;
        }
        
        ResourceAggregation other = (ResourceAggregation) obj;
        if (other.getProperties() == null) {
            return false;
        }
        
        return properties.equals(other.getProperties());
    }

    @Override
    public int hashCode() {
        return properties.hashCode();
    }
    
    private Map<String, ResourceAggregationDetail> properties;
    
    public ResourceAggregationImpl() {
        properties = new HashMap<String, ResourceAggregationDetail>();
    }
    
    @Override
    public void addProperty(ResourceAggregationDetail property) {
        // The name is read once here, so a detail renamed after adding stays under its old key.
        properties.put(property.getPropertyName(), property);
    }

    @Override
    public Map<String, ResourceAggregationDetail> getProperties() {
        // Returns the map itself, so changes made by callers alter this group and its hash.
        return properties;
    }
    
    @Override
    public ResourceAggregationDetail getProperty(String propertyName) {
        return properties.get(propertyName);
    }
}
