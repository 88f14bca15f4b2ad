package com.belberen.moca.common.entity;

import com.belberen.moca.common.search.hibernate.bridge.TimeBridge;
import com.belberen.moca.util.DateUtils;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

import org.hibernate.search.annotations.Field;
import org.hibernate.search.annotations.FieldBridge;
import org.hibernate.search.annotations.Fields;
import org.hibernate.search.annotations.Store;

@MappedSuperclass
public abstract class BaseVersionedEntity<IDTYPE extends Serializable> extends
        BaseEntity<IDTYPE> implements VersionedEntity {
    
    /**
     * Date this entity was last modified.
     */
    @Field(store = Store.YES)
    @Column(name = "mod_date")
    @Override
    public Date getModifiedDate() {
        // Dates are copied on the way in and out, so callers cannot change the stored value
        // through the Date they hold.
        return DateUtils.copyDate(this.modifiedDate);
    }
    
    /**
     * String data for the user id for the user who last modified this entity.
     */
    @Column(name = "mod_user_id")
    @Override
    public String getModifiedUserId() {
        return this.modifiedUserId;
    }
    
    /**
     * Date this entity was first persisted.
     */
    @Fields({
            // The insert date is indexed twice: once as insertTime through TimeBridge, and once
            // under its default field name.
            @Field(name = "insertTime", store = Store.YES, bridge = @FieldBridge(impl = TimeBridge.class)),
            @Field(store = Store.YES) })
    @Column(name = "ins_date")
    @Override
    public Date getInsertDate() {
        return DateUtils.copyDate(this.insertDate);
    }
    
    /**
     * String data for the user id for the user who inserted this entity.
     * 
     * @return data for the user id of the user who inserted this entity
     */
    @Column(name = "ins_user_id")
    @Override
    public String getInsertUserId() {
        return this.insertUserId;
    }
    
    @Override
    public void setInsertDate(Date insertDate) {
        this.insertDate = DateUtils.copyDate(insertDate);
    }
    
    @Override
    public void setInsertUserId(String insertUserId) {
        this.insertUserId = insertUserId;
    }
    
    @Override
    public void setModifiedDate(Date modifiedDate) {
        this.modifiedDate = DateUtils.copyDate(modifiedDate);
    }
    
    @Override
    public void setModifiedUserId(String modifiedUserId) {
        this.modifiedUserId = modifiedUserId;
    }
    
    private Date insertDate;
    private Date modifiedDate;
    
    private String insertUserId;
    private String modifiedUserId;
}
