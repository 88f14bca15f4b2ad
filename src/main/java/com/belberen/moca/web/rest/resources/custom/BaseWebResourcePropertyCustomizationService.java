/*
 * Resolves the Java type of a named custom property and wraps web resources so they can carry
 * custom properties. A declared type comes from the custom column metadata, and when none applies
 * the two-argument overload infers one from the value. The collaborators are injected through
 * setters and are null until then.
 */
package com.belberen.moca.web.rest.resources.custom;

import com.belberen.moca.MocaType;
import com.belberen.moca.db.extensibility.CustomColumnInfo;
import com.belberen.moca.db.extensibility.CustomColumnInfoService;
import com.belberen.moca.web.rest.resources.proxies.EnhancedWebResource;
import com.belberen.moca.web.rest.resources.proxies.WebResourceDecorator;
import com.belberen.moca.web.rest.utils.DateUtil;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

public class BaseWebResourcePropertyCustomizationService implements WebResourcePropertyCustomizationService
{

    @Override
    public Class<?> resolveCustomPropertyType(String propertyName, Object propertyValue) {
        // A declared column type always wins over anything inferred from the value.
        Class<?> propertyType = resolveCustomPropertyType(propertyName);

        if (propertyType != null) {
            return propertyType;
        }

        // Fall back to treating date-formatted strings as dates
        if (propertyValue instanceof String && dateUtil.isDateFormatted((String) propertyValue)) {
            return Date.class;
        }

        // Otherwise the runtime class is used, so an Integer value resolves to Integer.class.
        return propertyValue.getClass();
    }

    @Override
    public Class<?> resolveCustomPropertyType(String propertyName) {
        // No declared type is reported when the metadata is absent, older than version 2, or has
        // no data type; in each case the caller gets null and the two-argument overload falls back
        // to the value.
        CustomColumnInfo info = columnInfoService.getCustomColumnInfo(propertyName, true);
        if (info == null) {
            return null;
        }
        if (info.getVersion() < 2) {
            return null;
        }
        MocaType type = info.getDataType();

        if (type == null) {
            return null;
        }

        return type.getValueClass();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T customize(Object resource) {
        // Resources that are already customizable are returned as they are, so a resource is not
        // wrapped twice.
        if (CustomizableWebResource.class.isInstance(resource)) {
            return (T) resource;
        }

        return (T) this.decorator.getDecoratedWebResource(resource); 
    }

    @Autowired
    @Qualifier("enhancedWebResourceDecorator")
    public void setEnhancedWebResourceDecorator(
            WebResourceDecorator<EnhancedWebResource> enhancedWebResourceDecorator) {
        this.decorator = enhancedWebResourceDecorator;
    }

    @Autowired
    @Qualifier("dateUtil")
    public void setDateUtil(DateUtil dateUtil) {
        this.dateUtil = dateUtil;
    }

    private WebResourceDecorator<EnhancedWebResource> decorator;
    private DateUtil dateUtil;
    private CustomColumnInfoService columnInfoService;
    
    @Autowired
    public void setCustomColumnInfoService(CustomColumnInfoService customColumnInfoService) {
        this.columnInfoService = customColumnInfoService;
    }
}
