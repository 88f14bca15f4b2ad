/*
 * Builds CustomizablePropertyDescriptor instances that all share one read and one write method,
 * looked up once from WebResourceInfo's public methods named readProperty and writeProperty. Only
 * the name and type differ between the descriptors it creates.
 */
package com.belberen.moca.web.rest.resources.webresourceinfo.propertydescriptors;

import com.belberen.moca.web.rest.exceptions.WebServiceRuntimeException;
import com.belberen.moca.web.rest.resources.webresourceinfo.WebResourceInfo;

import java.beans.IntrospectionException;
import java.lang.reflect.Method;

public class CustomizablePropertyDescriptorFactory {
    private Method readMethod;
    private Method writeMethod;

    public CustomizablePropertyDescriptorFactory() {
        try {
            // If several overloads share a name, the last one getMethods returns wins; if none is
            // found the field stays null and descriptors get a null accessor.
            for (Method method : WebResourceInfo.class.getMethods()) {
                if ("readProperty".equals(method.getName())) {
                    this.readMethod = method;
                }
                else if ("writeProperty".equals(method.getName())) {
                    this.writeMethod = method;
                }
            }
        }
        catch (SecurityException e) {
            // A SecurityException from reflection is rethrown unchecked, so the factory cannot be
            // constructed.
            throw new WebServiceRuntimeException("Failed to initialize CustomizablePropertyDescriptorFactory.  Unable to load read or write method(s).",e);
        }
    }

    public CustomizablePropertyDescriptor newInstance(String name, Class<?> type) {
        try {
            return new CustomizablePropertyDescriptor(name, readMethod, writeMethod, type);
        }
        catch (IntrospectionException e) {
            // IntrospectionException is wrapped unchecked so callers need not declare it.
            throw new WebServiceRuntimeException("Failed to create new CustomizablePropertyDescriptor instance",e);
        }
    }
}
