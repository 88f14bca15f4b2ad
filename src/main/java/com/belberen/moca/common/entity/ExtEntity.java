package com.belberen.moca.common.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The ext entity is a special subset of entities for which an externally 
 * generated id can be provided. This interface provides the ability to 
 * retrieve an ext id.
 */
public interface ExtEntity {
    
    /**
     * This is an externally generated id.
     */
    @JsonProperty("id")
    public String getExtId();
}
