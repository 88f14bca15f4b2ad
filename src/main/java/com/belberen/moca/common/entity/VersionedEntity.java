package com.belberen.moca.common.entity;

import java.util.Date;

/**
 * Insert and modification tracking attributes of an entity.
 */
public interface VersionedEntity {
    
    /**
     * Date this entity was first persisted.
     * 
     * @return the insert date
     */
    public abstract Date getInsertDate();
    
    /**
     * String data for the user id for the user who inserted this entity.
     * 
     * @return data for the user id of the user who inserted this entity
     */
    public abstract String getInsertUserId();
    
    /**
     * Date this entity was last modified.
     * 
     * @return the modified date
     */
    public abstract Date getModifiedDate();
    
    /**
     * String data for the user id for the user who last modified this entity.
     * 
     * @return data for the user id for the user who last modified this entity
     */
    public abstract String getModifiedUserId();
    
    /**
     * Setters are exposed so that whoever persists the entity can stamp insert and modification
     * details on it. The entity does not set them itself.
     */
    public abstract void setInsertDate(Date insertDate);
    
    public abstract void setInsertUserId(String insertUserId);
    
    public abstract void setModifiedDate(Date modifiedDate);
    
    public abstract void setModifiedUserId(String modifiedUserId);
    
}
