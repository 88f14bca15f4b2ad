/*
 * Implements CustomColumnTable by keeping both names in the inherited key object and building its
 * self link from the base path.
 */
package com.belberen.moca.web.extensibility.services.customcolumns.resources;

import com.belberen.moca.web.rest.resources.AbstractIdentifiableMocaWebResource;
import com.belberen.moca.web.rest.response.linking.MocaRestUri;

public class CustomColumnTableImpl
        extends AbstractIdentifiableMocaWebResource<CustomColumnTablePK>
        implements
            CustomColumnTable
{
    @Override
    public MocaRestUri getSelf_uri()
    {
        return _webResourceUtil.createSelfLink(
                CustomColumnTable.BASE_RESOURCE_PATH, this);
    }

    /**
     * These accessors go straight to the key, so setting either name changes the values that
     * CustomColumnTablePK compares and hashes; this class holds no copy of its own.
     */
    @Override
    public String getColumnName()
    {
        return _pk.getColumnName();
    }

    @Override
    public void setColumnName(String columnName)
    {
        _pk.setColumnName(columnName);
    }

    @Override
    public String getTableName()
    {
        return _pk.getTableName();
    }

    @Override
    public void setTableName(String tableName)
    {
        _pk.setTableName(tableName);
    }
}
