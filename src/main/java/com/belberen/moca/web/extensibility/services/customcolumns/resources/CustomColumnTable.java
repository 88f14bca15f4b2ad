/*
 * Declares a self-linking web resource identified by a CustomColumnTablePK, exposing its column
 * name and table name.
 */
package com.belberen.moca.web.extensibility.services.customcolumns.resources;

import com.belberen.moca.web.rest.resources.IdentifiableWebResource;
import com.belberen.moca.web.rest.resources.SelfLinkedResource;

public interface CustomColumnTable
        extends IdentifiableWebResource<CustomColumnTablePK>, SelfLinkedResource
{

    /**
     * Path prefix that the implementation passes to createSelfLink.
     */
    String BASE_RESOURCE_PATH = "/customColumnTables";

    String getColumnName();

    void setColumnName(String columnName);

    String getTableName();

    void setTableName(String tableName);
}
