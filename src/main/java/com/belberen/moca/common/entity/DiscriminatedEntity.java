package com.belberen.moca.common.entity;

/**
 * Read from the dtype column. It tells which concrete type a stored row belongs to.
 */
public interface DiscriminatedEntity {
    
    /**
     * The discriminator column will indicate which type a particular row is.
     * 
     * @return The value of the discriminator column.
     */
    public String getDiscriminator();
}
