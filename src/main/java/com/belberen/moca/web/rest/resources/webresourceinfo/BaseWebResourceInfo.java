/*
 * Keeps a name-ordered table of PropertyDescriptors for one web resource type and uses it to look
 * up, read and write that resource's properties by reflection. The editable methods fill and prune
 * the table, as BaseWebResourceInfoProvider does after introspecting a class and applying its
 * filters. Reads and writes then use the same table. When a name has no descriptor, a name that
 * CustomizableUtils.isCustom accepts on a CustomizableWebResource falls back to that resource's
 * own custom-property store. The bean-aware lookups build descriptors for those custom properties
 * through the factory given to setCustomizablePropertyDescriptorFactory, so it must be set before
 * they meet one.
 */
package com.belberen.moca.web.rest.resources.webresourceinfo;

import com.belberen.moca.server.log.Log;
import com.belberen.moca.util.CustomizableUtils;
import com.belberen.moca.web.rest.resources.custom.CustomizableWebResource;
import com.belberen.moca.web.rest.resources.webresourceinfo.exceptions.MethodInvocationException;
import com.belberen.moca.web.rest.resources.webresourceinfo.exceptions.PropertyNotFoundException;
import com.belberen.moca.web.rest.resources.webresourceinfo.propertydescriptors.CustomizablePropertyDescriptorFactory;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Represents utility functions for obtaining a web resource's
 * {@link PropertyDescriptor}s, and method used to read/write those properties.
 */
public class BaseWebResourceInfo implements EditableWebResourceInfo {

    /**
     * Here we store the {@link PropertyDescriptor} info for a web
     * resource. We store <Field name, PropertyDescriptor> pairs in a
     * {@link TreeMap}, ordered by field name.
     */
    private Map<String, PropertyDescriptor> propertyDescriptors = new TreeMap<String, PropertyDescriptor>();

    /**
     *  The factory used to create custom {@link PropertyDescriptor}s.
     */
    private CustomizablePropertyDescriptorFactory cpdFactory;

    private static final Log logger = Log.getLogger();

    /**
     * {@inheritDoc}
     */
    @Override
    public PropertyDescriptor getPropertyDescriptor(String propertyName) {
        // Returns null for an unknown name and, unlike the two-argument overload, never looks at
        // custom properties.
        return propertyDescriptors.get(propertyName);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<PropertyDescriptor> getPropertyDescriptors(Set<String> propertiesToIgnore) {
        // A new list is built on each call, so callers such as the bean-aware overload can append
        // to it without changing the stored table; entries come in key order, e.g. "age" before
        // "name".
        List<PropertyDescriptor> tempPropertyDescriptors = new ArrayList<PropertyDescriptor>();
        for (Map.Entry<String, PropertyDescriptor> property : propertyDescriptors.entrySet()) {
            // The ignore set must not be null, since contains is called on it for every entry.
            if (!propertiesToIgnore.contains(property.getKey())) {
                tempPropertyDescriptors.add(property.getValue());
            }
        }
        return tempPropertyDescriptors;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<PropertyDescriptor> getPropertyDescriptors() {
        // An empty ignore set means every registered descriptor is returned.
        return getPropertyDescriptors(new HashSet<String>());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addPropertyDescriptor(PropertyDescriptor property) {
        // Descriptors are keyed by name, so adding one whose name is already present replaces the
        // earlier one; when the provider loads an interface and then its super-interfaces, the
        // last one added wins.
        propertyDescriptors.put(property.getName(), property);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addPropertyDescriptors(Collection<PropertyDescriptor> properties) {
        for (PropertyDescriptor property : properties) {
            addPropertyDescriptor(property);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addPropertyDescriptors(PropertyDescriptor... properties) {
        for (PropertyDescriptor property : properties) {
            addPropertyDescriptor(property);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removePropertyDescriptor(String propertyName) {
        // Removing a name that is not registered leaves the table unchanged.
        propertyDescriptors.remove(propertyName);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object readProperty(Object instance, String propertyName) throws PropertyNotFoundException, MethodInvocationException {
        PropertyDescriptor propertyDescriptor = propertyDescriptors.get(propertyName);

        if (propertyDescriptor == null) {
            // With no registered descriptor, only a custom-named property on a
            // CustomizableWebResource is served, from its custom store; any other missing name is
            // logged and reported as PropertyNotFoundException.
            if (CustomizableUtils.isCustom(propertyName) && CustomizableWebResource.class.isInstance(instance)) {
                return ((CustomizableWebResource) instance).getCustomProperty(propertyName);
            }
            logger.debug("Property [" + propertyName + "] does not exist on web resource [" + instance.getClass().getSimpleName() + "].");
            throw new PropertyNotFoundException(instance.getClass(), propertyName);
        }

        Method readMethod = propertyDescriptor.getReadMethod();

        // A property that has a descriptor but no getter is reported the same way as a missing
        // one.
        if (readMethod == null) {
            logger.debug("Property [" + propertyName + "] on web resource [" + instance.getClass().getSimpleName() + "] does not possess a \"read\" method.");
            throw new PropertyNotFoundException(instance.getClass(), propertyName);
        }

        try {
            // Any failure from invoke, including an exception thrown by the getter itself, is
            // wrapped in MethodInvocationException along with the method.
            return readMethod.invoke(instance);
        } catch (Exception e) {
            logger.debug("Exception raised while invoking web resource read method", e);
            throw new MethodInvocationException(readMethod, e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeProperty(Object instance, String propertyName, Object... args) throws PropertyNotFoundException, MethodInvocationException {
        PropertyDescriptor propertyDescriptor = propertyDescriptors.get(propertyName);

        if (propertyDescriptor == null) {
            // Same fallback as readProperty; only args[0] is stored as the custom value, so an
            // empty args array fails here with ArrayIndexOutOfBoundsException and extra arguments
            // are dropped.
            if (CustomizableUtils.isCustom(propertyName) && CustomizableWebResource.class.isInstance(instance)) {
                ((CustomizableWebResource) instance).setCustomProperty(propertyName, args[0]);
                return;
            }
            logger.debug("Property [" + propertyName + "] does not exist on web resource [" + instance.getClass().getSimpleName() + "].");
            throw new PropertyNotFoundException(instance.getClass(), propertyName);
        }

        Method writeMethod = propertyDescriptor.getWriteMethod();

        if (writeMethod == null) {
            logger.debug("Property [" + propertyName + "] on web resource [" + instance.getClass().getSimpleName() + "] does not possess a \"write\" method.");
            throw new PropertyNotFoundException(instance.getClass(), propertyName);
        }

        try {
            // The args become the setter's parameter list; WebResourceMapperImpl passes one
            // formatted value, and a wrong count or type ends up as MethodInvocationException
            // through the catch below.
            writeMethod.invoke(instance, args);
        } catch (Exception e) {
            logger.debug("Exception raised while invoking web resource write method", e);
            throw new MethodInvocationException(writeMethod, e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<PropertyDescriptor> getPropertyDescriptors(
            Set<String> propertiesToIgnore, Object bean) {
        // Starts from the registered descriptors and then appends one built descriptor per custom
        // property; for example, a custom entry holding an Integer gets an Integer-typed
        // descriptor and a null value gets a null type. Custom properties are added even if their
        // names are in propertiesToIgnore.
        List<PropertyDescriptor> tempPropertyDescriptors = getPropertyDescriptors(propertiesToIgnore);

        // If bean instanceof CustomizableWebResource, we want to add custom
        // properties from the bean
        if (CustomizableWebResource.class.isInstance(bean)) {
            for (Map.Entry<String, Object> entry : ((CustomizableWebResource) bean).getCustomProperties().entrySet()) {
                tempPropertyDescriptors.add(cpdFactory.newInstance(entry.getKey(), entry.getValue() == null ? null : entry.getValue().getClass()));
            }
        }

        return tempPropertyDescriptors;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PropertyDescriptor getPropertyDescriptor(String propertyName,
            Object bean) {
        PropertyDescriptor property = propertyDescriptors.get(propertyName);

        // A registered descriptor takes precedence over a custom property of the same name.
        if (property != null) {
            return property;
        }

        // If bean instanceof CustomizableWebResource, we want the property to
        // be fetched from the bean
        if (CustomizableWebResource.class.isInstance(bean)) {
            CustomizableWebResource customResource = (CustomizableWebResource) bean;

            // Null is returned when the bean is not customizable or lacks the property; a built
            // descriptor is made anew on each call and is not stored in the table.
            if (customResource.hasCustomProperty(propertyName)) {
                Object propertyValue = customResource.getCustomProperty(propertyName);
                return cpdFactory.newInstance(propertyName, propertyValue == null ? null : propertyValue.getClass());
            }
        }
        return null;
    }

    /**
     * Setter
     * @param cpdFactory the CustomizablePropertyDescriptorFactory
     */
    public void setCustomizablePropertyDescriptorFactory(CustomizablePropertyDescriptorFactory cpdFactory) {
        // Required before the bean-aware methods meet custom properties;
        // BaseWebResourceInfoFactory sets it on every instance it creates.
        this.cpdFactory = cpdFactory;
    }
}
