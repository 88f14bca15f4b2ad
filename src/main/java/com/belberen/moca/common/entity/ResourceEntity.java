package com.belberen.moca.common.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

public interface ResourceEntity {
    
    /**
     * The JSON property name under which the resource id is serialized.
     */
    public static final String RESOURCE_ID = "resourceId";
    
    /**
     * The resource id of the entity.
     * 
     * @return the resource id
     */
    @JsonProperty(RESOURCE_ID)
    public String getResourceId();
}
