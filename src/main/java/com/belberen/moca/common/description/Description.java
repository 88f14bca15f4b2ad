/*
 * Describes a locale-specific description row whose getters are bound to MOCA columns through
 * @MocaColumn and whose identity is a DescriptionPK. Because it extends TypeResolvable, Jackson
 * deserializes it through EntityTypeResolver, which chooses the concrete implementation.
 */
package com.belberen.moca.common.description;

import com.belberen.moca.MocaColumn;
import com.belberen.moca.common.entity.IdentifiableEntity;
import com.belberen.moca.common.entity.TypeResolvable;

/**
 * Description of a column value for a locale.
 */
public interface Description extends IdentifiableEntity<DescriptionPK>,
        TypeResolvable {
    
    @MocaColumn(name = "colnam")
    public String getColumnName();
    
    public void setColumnName(String colnam);
    
    @MocaColumn(name = "colval")
    public String getColumnValue();
    
    public void setColumnValue(String colval);
    
    @MocaColumn(name = "locale_id")
    public String getLocaleId();
    
    public void setLocaleId(String localeId);
    
    @MocaColumn(name = "lngdsc")
    public String getLongDescription();
    
    public void setLongDescription(String lngdsc);
    
    @MocaColumn(name = "short_dsc")
    public String getShortDescription();
    
    public void setShortDescription(String short_dsc);
    
    /**
     * The group name is a separate column from the column name, and DescriptionService groups
     * descriptions by this value.
     */
    @MocaColumn(name = "grp_nam")
    public String getGroupName();
    
    public void setGroupName(String grp_nam);
}
