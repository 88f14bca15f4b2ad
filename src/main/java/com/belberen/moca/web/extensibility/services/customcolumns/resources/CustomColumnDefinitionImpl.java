/*
 * A custom column definition as a web resource. The column name is held in the inherited key
 * object _pk: getColumnName and setColumnName read and write it there, while version, comments,
 * data type, length and precision are plain fields that the @Column annotations tie to table
 * columns. Both links come from the inherited _webResourceUtil, given the interface's
 * BASE_RESOURCE_PATH and this resource. The tables link extends the self builder by one more path
 * element.
 */
package com.belberen.moca.web.extensibility.services.customcolumns.resources;

import com.belberen.moca.web.rest.resources.AbstractIdentifiableMocaWebResource;
import com.belberen.moca.web.rest.response.linking.MocaRestUri;
import com.belberen.moca.web.rest.response.linking.UriBuilder;

import javax.persistence.Column;

/**
 * The column name lives in the key; the other fields map to the columns of cust_col_definition.
 */
public class CustomColumnDefinitionImpl
        extends AbstractIdentifiableMocaWebResource<CustomColumnDefinitionPK>
        implements
            CustomColumnDefinition
{

    /**
     * Integer rather than int, so a definition read without a version holds null, not 0.
     */
    @Column(name = "version")
    private Integer version;

    @Column(name = "comments")
    private String  comments;

    @Column(name = "datatype")
    private String  dataType;

    @Column(name = "length")
    private Integer length;

    /**
     * Like length, a nullable Integer. No check here ties precision to the data type or to length.
     */
    @Column(name = "precision")
    private Integer precision;

    @Override
    public MocaRestUri getSelf_uri()
    {
        // The util builds the link from the base resource path and this object, so it reflects
        // whatever key values are set when it is called.
        return _webResourceUtil.createSelfLink(
                CustomColumnDefinition.BASE_RESOURCE_PATH, this);
    }

    /**
     * Self link plus "/tables", the path of the controller's per-column table list.
     */
    @Override
    public MocaRestUri getTables_uri()
    {
        // A fresh builder started from the same base as the self link, so appending "tables" below
        // leaves the self link unchanged.
        UriBuilder builder = _webResourceUtil.getSelfInitializedUriBuilder(
                CustomColumnDefinition.BASE_RESOURCE_PATH, this);
        // When the util gives no builder, the resource has no tables link and null is returned
        // instead of a partial path.
        return builder == null ? null : builder.appendPathElement("tables").build();
    }

    @Override
    public String getColumnName()
    {
        // Read from the key, not from a field, so the key object must be present before the name
        // is read or written.
        return _pk.getColumnName();
    }

    @Override
    public void setColumnName(String columnName)
    {
        // Setting the name changes the key itself, and with it the self and tables links built
        // afterwards.
        _pk.setColumnName(columnName);
    }

    @Override
    public Integer getVersion()
    {
        return version;
    }

    @Override
    public void setVersion(Integer version)
    {
        this.version = version;
    }

    @Override
    public String getComments()
    {
        return comments;
    }

    @Override
    public void setComments(String comments)
    {
        this.comments = comments;
    }

    @Override
    public String getDataType()
    {
        return dataType;
    }

    @Override
    public void setDataType(String dataType)
    {
        this.dataType = dataType;
    }

    @Override
    public Integer getLength()
    {
        return length;
    }

    @Override
    public void setLength(Integer length)
    {
        this.length = length;
    }

    @Override
    public Integer getPrecision()
    {
        return precision;
    }

    @Override
    public void setPrecision(Integer precision)
    {
        this.precision = precision;
    }
}
