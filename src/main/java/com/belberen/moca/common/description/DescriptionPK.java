/*
 * Composite key for a description, made of column name, column value and locale id, embedded into
 * the owning entity through JPA. Jackson is not involved here; equals and hashCode alone decide
 * map and set membership for keys.
 */
package com.belberen.moca.common.description;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Primary key Object for a {@link Description}.
 */
@Embeddable
public class DescriptionPK implements Serializable {
    
    private static final long serialVersionUID = 1L;
    
    private String columnName;
    
    private String columnValue;
    
    private String localeId;
    
    /**
     * JPA needs this no-argument constructor to build the embeddable before its setters fill the
     * fields.
     */
    public DescriptionPK() {
    }
    
    /**
     * @param columnName the column name
     * @param columnValue the column value
     * @param localeId the locale id
     */
    public DescriptionPK(String columnName, String columnValue, String localeId) {
        this.columnName = columnName;
        this.columnValue = columnValue;
        this.localeId = localeId;
    }
    
    @Override
    public int hashCode() {
        // Fields that are null are skipped rather than hashed, so a key with all three fields null
        // hashes to 1. With hashes a, b and c for the three fields, the result is
        // 37*(37*(37+a)+b)+c.
        int hashCode = 1;
        String cn = this.getColumnName();
        String cv = this.getColumnValue();
        String locale = this.getLocaleId();
        
        if (cn != null) {
            hashCode = 37 * hashCode + cn.hashCode();
        }
        if (cv != null) {
            hashCode = 37 * hashCode + cv.hashCode();
        }
        if (locale != null) {
            hashCode = 37 * hashCode + locale.hashCode();
        }
        return hashCode;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else if (obj == this) {
            return true;
        } else if (!this.getClass().equals(obj.getClass())) {
            // The exact-class check means an instance of a subclass never equals a plain
            // DescriptionPK.
            return false;
        } else {
            DescriptionPK pk = (DescriptionPK) obj;
            String cn = this.getColumnName();
            String cv = this.getColumnValue();
            String locale = this.getLocaleId();
            
            // All three fields of this key must be non-null and match the other key's fields. A
            // key with any null field therefore equals only itself, through the identity check
            // above.
            if (cn != null && cn.equals(pk.getColumnName())) {
                if (cv != null && cv.equals(pk.getColumnValue())) {
                    if (locale != null && locale.equals(pk.getLocaleId())) {
                        return true;
                    } 
                    return false;
                }
                return false;
            }
            return false;
        }
    }
    
    @Column(name = "colnam")
    public String getColumnName() {
        return this.columnName;
    }
    
    @Column(name = "colval")
    public String getColumnValue() {
        return this.columnValue;
    }
    
    @Column(name = "locale_id")
    public String getLocaleId() {
        return this.localeId;
    }
    
    @Override
    public String toString() {
        return "columnName=[" + this.columnName + "]," + "columnValue=["
                + this.columnValue + "]," + "localeId=[" + this.localeId + "]";
    }
    
    public void setColumnName(String colnam) {
        this.columnName = colnam;
    }
    
    public void setColumnValue(String colval) {
        this.columnValue = colval;
    }
    
    public void setLocaleId(String localeId) {
        this.localeId = localeId;
    }
    
}
