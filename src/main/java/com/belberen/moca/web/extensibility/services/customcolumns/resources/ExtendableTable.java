/*
 * Declares a self-linking web resource identified by an ExtendableTablePK, with a table name and a
 * table comment.
 */
package com.belberen.moca.web.extensibility.services.customcolumns.resources;

import com.belberen.moca.web.rest.resources.IdentifiableWebResource;
import com.belberen.moca.web.rest.resources.SelfLinkedResource;

public interface ExtendableTable
        extends IdentifiableWebResource<ExtendableTablePK>, SelfLinkedResource
{

    /**
     * Path prefix that ExtendableTableImpl passes to createSelfLink.
     */
    String BASE_RESOURCE_PATH = "/extendableTables";

    String getTableName();

    void setTableName(String tableName);

    String getTableComment();

    void setTableComment(String tableComment);
}
