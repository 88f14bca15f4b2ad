/*
 * One group of an aggregation result; AggregationUtilImpl adds a detail for each grouping value,
 * count, sum and total.
 */
package com.belberen.moca.web.rest.response.aggregation;

import java.util.Map;

public interface ResourceAggregation {

    public void addProperty(ResourceAggregationDetail property);
        
    public Map<String, ResourceAggregationDetail> getProperties();
    
    public ResourceAggregationDetail getProperty(String propertyName);
    
}
