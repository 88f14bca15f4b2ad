/*
 * A PropertyDescriptor whose name, read method, write method and type are supplied directly
 * instead of found by bean introspection. The overridden getters return the stored fields rather
 * than anything the base class holds.
 */
package com.belberen.moca.web.rest.resources.webresourceinfo.propertydescriptors;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

public class CustomizablePropertyDescriptor extends PropertyDescriptor {

    private final String _name;
    private Method _readMethod;
    private Method _writeMethod;
    private Class<?> _type;

    public CustomizablePropertyDescriptor(String name, Method readMethod, Method writeMethod, Class<?> type) throws IntrospectionException {
        // The base constructor gets no read or write method, so it does no accessor checks; the
        // real accessors and type live in the fields below.
        super(name, null, null);
        _name = name;
        _readMethod = readMethod;
        _writeMethod = writeMethod;
        _type = type;
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
    
    @Override
    public synchronized Method getReadMethod() {
        return _readMethod;
    }
    
    @Override
    public synchronized Method getWriteMethod() {
        return _writeMethod;
    }
    
    @Override
    public synchronized Class<?> getPropertyType() {
        return _type;
    }
    /**
     * Returns the stored name, not a value kept by the base class.
     */
    @Override
    public String getName() {
        return _name;
    }

    /**
     * Prints only the property name.
     */
    @Override
    public String toString() {
        return _name;
    }
}
