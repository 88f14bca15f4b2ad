/*
 * Composite key for a custom column table that pairs a column name with a table name, mapped to
 * the column_name and table_name columns; equality and hashing use both values.
 */
package com.belberen.moca.web.extensibility.services.customcolumns.resources;

import com.google.common.base.Strings;
import com.belberen.moca.web.rest.resources.WebResourcePK;

import javax.persistence.Column;

public class CustomColumnTablePK implements WebResourcePK
{
    @Column(name = "column_name")
    private String  _columnName;
    @Column(name = "table_name")
    private String  _tableName;

    public CustomColumnTablePK()
    {
        // Nothing To Do
    }

    /**
     * Apart from the same-instance case, all four names must be non-empty for a match: ("col_a",
     * "tbl") equals another ("col_a", "tbl"), but ("col_a", "") never equals another ("col_a",
     * "").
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
        else if (!(obj instanceof CustomColumnTablePK))
        {
            return false;
        }
        else
        {
            final CustomColumnTablePK other = (CustomColumnTablePK) obj;
            if (Strings.isNullOrEmpty(_columnName)
                    || Strings.isNullOrEmpty(_tableName)
                    || Strings.isNullOrEmpty(other._columnName)
                    || Strings.isNullOrEmpty(other._tableName))
            {
                return false;
            }

            return _columnName.equals(other._columnName)
                    && _tableName.equals(other._tableName);
        }
    }

    /**
     * The names are folded in order, h(column) * 37 + h(table), so swapping the two values usually
     * changes the hash; a null name adds 0.
     */
    @Override
    public final int hashCode()
    {
        int hashVal = 0;
        hashVal = hashVal * 37
                + (_columnName == null ? 0 : _columnName.hashCode());
        hashVal = hashVal * 37
                + (_tableName == null ? 0 : _tableName.hashCode());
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

    public String getTableName()
    {
        return _tableName;
    }

    public void setTableName(String tableName)
    {
        this._tableName = tableName;
    }
}
