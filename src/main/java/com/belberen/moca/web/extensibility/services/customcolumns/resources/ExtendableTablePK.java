/*
 * Key for an extendable table that holds only the table name, mapped to the table_name column.
 */
package com.belberen.moca.web.extensibility.services.customcolumns.resources;

import com.belberen.moca.web.rest.resources.WebResourcePK;

import javax.persistence.Column;

public class ExtendableTablePK implements WebResourcePK
{
    @Column(name = "table_name")
    private String  _tableName;

    public ExtendableTablePK()
    {
        // Nothing To Do
    }

    /**
     * Outside the same-instance case, a null or empty table name on either side makes the keys
     * unequal: two distinct keys holding "" differ, while two holding "tbl" match through
     * String.equals.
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
        else if (!(obj instanceof ExtendableTablePK))
        {
            return false;
        }
        else
        {
            if (_tableName != null && !_tableName.isEmpty())
            {
                final ExtendableTablePK other = (ExtendableTablePK) obj;
                if (other.getTableName() != null
                        && !other.getTableName().isEmpty())
                {
                    return _tableName.equals(other.getTableName());
                }

                return false;
            }

            return false;
        }
    }

    /**
     * 0 * 37 + h leaves just the name's String hash, or 0 when the name is null.
     */
    @Override
    public final int hashCode()
    {
        int hashVal = 0;
        hashVal = hashVal * 37
                + (_tableName == null ? 0 : _tableName.hashCode());
        return hashVal;
    }

    public String getTableName()
    {
        return _tableName;
    }

    public void setTableName(String tableName)
    {
        this._tableName = tableName;
    }
}
