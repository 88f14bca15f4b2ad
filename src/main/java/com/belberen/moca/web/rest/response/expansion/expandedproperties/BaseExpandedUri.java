/*
 * A plain holder for one expansion result. Each getter returns what its setter last stored, with
 * no checks.
 */
package com.belberen.moca.web.rest.response.expansion.expandedproperties;

/**
 * Default expanded URI: the body and status of the call made for one "_uri" property.
 */
public class BaseExpandedUri implements ExpandedUri
{
    /**
     * The name of the "_uri" property that was expanded.
     */
    private String propertyName;
    /**
     * Set separately from propertyName. Nothing here derives one name from the other.
     */
    private String expandedPropertyName;
    private String responseBody;
    /**
     * A primitive, so it reads 0 until setResponseCode is called, while the three strings read
     * null.
     */
    private int responseCode;

    @Override
    public String getPropertyName()
    {
        return propertyName;
    }

    @Override
    public void setPropertyName(final String propName)
    {
        this.propertyName = propName;
    }

    @Override
    public String getExpandedPropertyName()
    {
        return expandedPropertyName;
    }

    @Override
    public void setExpandedPropertyName(final String propName)
    {
        this.expandedPropertyName = propName;
    }

    @Override
    public String getResponseBody()
    {
        return responseBody;
    }

    @Override
    public void setResponseBody(final String response)
    {
        this.responseBody = response;
    }

    @Override
    public int getResponseCode()
    {
        return responseCode;
    }

    @Override
    public void setResponseCode(final int code)
    {
        this.responseCode = code;
    }
}
