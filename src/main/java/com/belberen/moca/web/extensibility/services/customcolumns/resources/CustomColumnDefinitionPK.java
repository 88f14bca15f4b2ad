/*
 * Key for a custom column definition that holds only the column name, mapped to the column_name
 * column.
 */
package com.belberen.moca.web.extensibility.services.customcolumns.resources;

import com.belberen.moca.web.rest.resources.WebResourcePK;

import javax.persistence.Column;

public class CustomColumnDefinitionPK implements WebResourcePK
{
    @Column(name = "column_name")
    private String  _columnName;

    public CustomColumnDefinitionPK()
    {
        // Nothing To Do
    }

    /**
     * A key whose name is null or empty is equal only to itself: two separate keys both holding ""
     * compare unequal, while two keys both holding "col_a" compare equal through String.equals.
     */
    @Override
    public final boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        else if (obj == null)
        {
            return false;
        }
        else if (!(obj instanceof CustomColumnDefinitionPK))
        {
            return false;
        }
        else
        {
            if (_columnName != null && !_columnName.isEmpty())
            {
                final CustomColumnDefinitionPK other = (CustomColumnDefinitionPK) obj;
                if (other.getColumnName() != null
                        && !other.getColumnName().isEmpty())
                {
                    return _columnName.equals(other.getColumnName());
                }

                return false;
            }

            return false;
        }
    }

    @Override
    public final int hashCode()
    {
        int hashVal = 0;
        hashVal = hashVal * 37
                + (_columnName == null ? 0 : _columnName.hashCode());
        return hashVal;
    }

    public String getColumnName()
    {
        return _columnName;
    }

    public void setColumnName(String columnName)
    {
        this._columnName = columnName;
    }
}
