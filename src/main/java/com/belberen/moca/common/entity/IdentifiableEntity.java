package com.belberen.moca.common.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Serialized to JSON as "pk". IDTYPE must be Serializable so that it can act as a persistence key.
 */
public interface IdentifiableEntity<IDTYPE extends Serializable> {

    /**
     * Ordinal id element of the persisted entity. The subclass is responsible for producing and maintaining this element.
     * 
     * @return the id of this entity
     */
    @JsonProperty("pk")
    public IDTYPE getId();
    
    public void setId(IDTYPE id);
}
