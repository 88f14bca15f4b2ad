/*
 * Implements ExtendableTable, keeping the table name in the inherited key and the comment in a
 * field of its own.
 */
package com.belberen.moca.web.extensibility.services.customcolumns.resources;

import com.belberen.moca.web.rest.resources.AbstractIdentifiableMocaWebResource;
import com.belberen.moca.web.rest.response.linking.MocaRestUri;

import javax.persistence.Column;

public class ExtendableTableImpl
        extends AbstractIdentifiableMocaWebResource<ExtendableTablePK>
        implements
            ExtendableTable
{

    /**
     * Only the comment is held here. It is not part of the key, so changing it leaves
     * ExtendableTablePK equality untouched.
     */
    @Column(name = "table_comment")
    private String  tableComment;

    /**
     * Builds the link from the extendable tables base path together with this resource.
     */
    @Override
    public MocaRestUri getSelf_uri()
    {
        return _webResourceUtil.createSelfLink(
                ExtendableTable.BASE_RESOURCE_PATH, this);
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

    @Override
    public String getTableComment()
    {
        return tableComment;
    }

    @Override
    public void setTableComment(String tableComment)
    {
        this.tableComment = tableComment;
    }
}
