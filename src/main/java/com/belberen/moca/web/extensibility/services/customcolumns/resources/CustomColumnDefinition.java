/*
 * Declares a custom column definition as a self-linking web resource identified by
 * CustomColumnDefinitionPK, with read and write access to its name, version, comments, data type,
 * length and precision.
 */
package com.belberen.moca.web.extensibility.services.customcolumns.resources;

import com.belberen.moca.web.rest.resources.IdentifiableWebResource;
import com.belberen.moca.web.rest.resources.SelfLinkedResource;
import com.belberen.moca.web.rest.response.linking.MocaRestUri;

public interface CustomColumnDefinition
        extends IdentifiableWebResource<CustomColumnDefinitionPK>,
            SelfLinkedResource
{

    String BASE_RESOURCE_PATH = "/customColumnDefinitions";

    String getColumnName();

    void setColumnName(String columnName);

    Integer getVersion();

    void setVersion(Integer version);

    String getComments();

    void setComments(String comments);

    String getDataType();

    void setDataType(String dataType);

    Integer getLength();

    void setLength(Integer length);

    Integer getPrecision();

    void setPrecision(Integer precision);

    /**
     * Only a getter is declared for this link, so callers cannot set it through this type.
     */
    MocaRestUri getTables_uri();
}
