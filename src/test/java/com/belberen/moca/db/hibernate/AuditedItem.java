/*
 * A bean of getters and setters over an item id, a name, a label, and the insert and last-update
 * date and user fields. HibernateToolsTest saves and reads it through Hibernate and checks those
 * audit fields.
 */
package com.belberen.moca.db.hibernate;

import com.belberen.moca.dao.hibernate.MocaAuditable;

import java.util.Date;

/**
 * An auditable entity of the tests, mapped by AuditedItem.hbm.xml to audited_item.
 */
public class AuditedItem implements MocaAuditable {
    private String itemId;
    private String name;
    private String vcLabel;
    /**
     * The four audit fields are not set by the tests; after a save they hold the stamps, with user
     * ids upper-cased, or NOUSER when no USR_ID is set.
     */
    private Date insDt;
    private String insUserId;
    private Date lastUpdDt;
    private String lastUpdUserId;

    public String getItemId() { return itemId; }
    public void setItemId(String itemId) { this.itemId = itemId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getVcLabel() { return vcLabel; }
    public void setVcLabel(String vcLabel) { this.vcLabel = vcLabel; }
    public Date getInsDt() { return insDt; }
    public void setInsDt(Date insDt) { this.insDt = insDt; }
    public String getInsUserId() { return insUserId; }
    public void setInsUserId(String insUserId) { this.insUserId = insUserId; }
    public Date getLastUpdDt() { return lastUpdDt; }
    public void setLastUpdDt(Date lastUpdDt) { this.lastUpdDt = lastUpdDt; }
    public String getLastUpdUserId() { return lastUpdUserId; }
    public void setLastUpdUserId(String lastUpdUserId) { this.lastUpdUserId = lastUpdUserId; }
}
