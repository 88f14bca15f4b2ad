package com.belberen.moca.common.entity;

import java.io.Serializable;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Column;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.MappedSuperclass;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Identity is taken from getId. Two instances of the same class with equal ids are equal, whatever
 * their other state.
 */
@MappedSuperclass
@Inheritance(strategy=InheritanceType.SINGLE_TABLE)
@Access(AccessType.PROPERTY)
public abstract class BaseEntity<IDTYPE extends Serializable> 
    implements IdentifiableEntity<IDTYPE>, DiscriminatedEntity, ResourceEntity,
               ExtEntity {
    
    public static final String DEFAULT_DTYPE = "null";
    public static final String DEFAULT_DISCRIMINATOR_PROPERTY = "discriminator";
    
    public BaseEntity() {
    }
    
    @Override
    public boolean equals(Object other) {
        
        if (other == null) {
            return false;
        }
        if (other == this) {
            return true;
        }
        if (!other.getClass().equals(getClass())) {
            return false;
        }
        
        IdentifiableEntity otherAsIdentifiable = (IdentifiableEntity) other;
        
        Serializable otherId = otherAsIdentifiable.getId();
        IDTYPE thisId = getId();
        // Fall back to identity comparison when both ids are null
        if (thisId == null && otherId == null) {
            return super.equals(other);
        }
        if (thisId instanceof Number || thisId instanceof String) {
            return thisId.equals(otherId);
        }
        
        // Composite id types are compared field by field through reflection, not through their own
        // equals.
        return EqualsBuilder.reflectionEquals(thisId, otherId);
    }
    
    @Override
    public int hashCode() {
        int idHashCode = 0;
        
        IDTYPE thisId = getId();
        
        // If its null just use the default behaviour
        if (thisId == null) {
            // An unsaved entity hashes by identity. Its hash changes once an id is assigned, so it
            // should not be placed in hashed collections before it is persisted.
            idHashCode = super.hashCode();
        }
        // These are predictable and don't change, hence no need to go through
        // reflection like rest do
        else if (thisId instanceof Number || thisId instanceof String) {
            idHashCode = thisId.hashCode();
        }
        // If its one of the unknown type, we should use reflection just in case
        // that is just what the class wants
        else {
            idHashCode = HashCodeBuilder.reflectionHashCode(getId());
        }
        
        HashCodeBuilder builder = new HashCodeBuilder();
        
        // The class is mixed into the hash so that equal ids on different entity types usually
        // hash differently, matching the class check in equals.
        builder.append(getClass());
        builder.append(idHashCode);
        
        return builder.toHashCode();
    }
    
    @Override
    @Column(name = "dtype", insertable = false, updatable = false)
    public String getDiscriminator() {
        return this.discriminator;
    }
    
    /**
     * The discriminator setter is private and the column is read-only (not insertable or
     * updatable). It is set only by the persistence provider from the dtype column.
     */
    private void setDiscriminator(String discriminator) {
        this.discriminator = discriminator;
    }
    
    private String discriminator;
}
