package com.belberen.moca.common.entity;

/**
 * Entities whose id is a Long that the subclass assigns.
 */
public interface GeneratedIdEntity extends IdentifiableEntity<Long> {
    
    /**
     * Ordinal id element of the persisted entity. The subclass is responsible
     * for producing and maintaining this element.
     * 
     * @return the id of this entity
     */
    @Override
    public Long getId();
    
    @Override
    public void setId(Long id);
    
}
