package com.belberen.moca.web.rest.response.aggregation;

import java.util.Objects;

/**
 * One property of an aggregation record: its name, value and the value's type. Details are equal
 * when all three are, so aggregation records compare by their details.
 */
public class ResourceAggregationDetailImpl implements ResourceAggregationDetail {

    private String propertyName;

    private Class<?> type;

    private Object value;

    @Override
    public String getPropertyName() {
        return propertyName;
    }

    @Override
    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    @Override
    public Class<?> getType() {
        return type;
    }

    @Override
    public void setType(Class<?> type) {
        this.type = type;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public void setValue(Object value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object obj) {
        // Any ResourceAggregationDetail can equal this one, because the other side is read through
        // its getters. A null argument fails the instanceof test and gives false.
        if (!(obj instanceof ResourceAggregationDetail)) {
            return false;
        }
        ResourceAggregationDetail other = (ResourceAggregationDetail) obj;
        return Objects.equals(propertyName, other.getPropertyName()) && Objects.equals(type, other.getType())
                && Objects.equals(value, other.getValue());
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal details hash alike. Changing a field
        // after the detail is stored in a hashed set or map leaves it under a stale hash.
        return Objects.hash(propertyName, type, value);
    }
}
