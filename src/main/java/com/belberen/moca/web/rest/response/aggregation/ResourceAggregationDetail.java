/*
 * One named value in an aggregation group with its Java type, which is null when the value is
 * null.
 */
package com.belberen.moca.web.rest.response.aggregation;

public interface ResourceAggregationDetail {

    String getPropertyName();
    
    void setPropertyName(String propertyName);
    
    Class<?> getType();
    
    void setType(Class<?> type);
    
    Object getValue();
    
    void setValue(Object value);
    
}
