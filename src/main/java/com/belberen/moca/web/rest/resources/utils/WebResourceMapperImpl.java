package com.belberen.moca.web.rest.resources.utils;

import com.belberen.moca.util.CustomizableUtils;
import com.belberen.moca.web.rest.config.MocaWebFactory;
import com.belberen.moca.web.rest.exceptions.WebServiceRuntimeException;
import com.belberen.moca.web.rest.resources.WebResource;
import com.belberen.moca.web.rest.resources.custom.WebResourcePropertyCustomizationService;
import com.belberen.moca.web.rest.resources.webresourceinfo.WebResourceInfo;
import com.belberen.moca.web.rest.resources.webresourceinfo.WebResourceInfoProvider;
import com.belberen.moca.web.rest.resources.webresourceinfo.exceptions.MethodInvocationException;
import com.belberen.moca.web.rest.resources.webresourceinfo.exceptions.PropertyNotFoundException;
import com.belberen.moca.web.rest.utils.DateUtil;

import java.beans.PropertyDescriptor;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Maps raw property maps onto web resources through reflection. A resource is swapped for its
 * customized form when any key is custom, and values are converted by declared property type
 * before they are written.
 */
public class WebResourceMapperImpl implements WebResourceMapper {

    private DateUtil dateUtil;
    private WebResourceInfoProvider webResourceInfoProvider;
    private MocaWebFactory webFactory;
    private WebResourcePropertyCustomizationService customizationService;

    /**
     * {@inheritDoc}
     */
    @Override
    public <T extends WebResource> T createWebResource(Class<T> clazz, Map<String, Object> propertyMap) {
        // We don't create a web resource if the map is null or empty.
        if (propertyMap != null && !propertyMap.isEmpty()) {
            // A resource instance is created only when there is at least one property to copy, so
            // callers get null rather than an empty resource.
            T webResource = webFactory.getWebResource(clazz);

            // One custom key is enough to customize the resource. The loop stops at the first such
            // key, so the resource is customized at most once per map.
            for (String property : propertyMap.keySet()) {
                if (CustomizableUtils.isCustom(property)) {
                    // The customized object replaces the original before copying, so custom keys
                    // can be written onto it. Property info is then looked up by the replacement's
                    // runtime class.
                    webResource = (T) customizationService.customize(webResource);
                    break;
                }
            }

            copyProperties(propertyMap, webResource);
            return webResource;
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public <T extends WebResource> Collection<T> createWebResources(Class<T> clazz, Collection<Map<String, Object>> propertyMaps) {
        // We return null if we pass in a null or empty collection of maps
        if (propertyMaps != null && !propertyMaps.isEmpty()) {
            // Maps that yield null, because they were null or empty, are dropped. The result can
            // therefore be shorter than the input, and it is empty rather than null when every map
            // is dropped.
            List<T> webResources = new ArrayList<T>();
            for (Map<String, Object> propertyMap : propertyMaps) {
                T webResource = createWebResource(clazz, propertyMap);
                if (webResource != null) {
                    webResources.add(webResource);
                }
            }
            return webResources;
        }
        return null;
    }

    /**
     * Copies the collection of property maps found in <code>propertyMaps</code>
     * to their corresponding target {@link WebResource}s found in
     * <code>webResources</code>. The indexes of
     * <code>webResources</code> and <code>propertyMaps</code> must match up
     * for Customization Definitions to be resolved correctly.
     * @param propertyMaps A collection of property maps, each representing a
     * {@link WebResource}'s properties. Each map key represents the property
     * name while the map value should store the property value.
     * @param webResources A collection of {@link WebResource}s to which we
     * will copy the given properties.
     */
    protected void copyProperties(Collection<Map<String, Object>> propertyMaps, Collection<WebResource> webResources) {
        // Ensure we have a collection of properties and a collection of
        // web resources
        if (propertyMaps == null || propertyMaps.isEmpty() || webResources == null || webResources.isEmpty() || webResources.size() != propertyMaps.size()) {
            // A size mismatch means nothing is copied at all; resources and maps are never paired
            // partly.
            return;
        }

        Iterator<WebResource> webResourceIter = webResources.iterator();
        Iterator<Map<String, Object>> propertyMapIter = propertyMaps.iterator();

        // Both iterators advance together, and the size check above guarantees the map iterator
        // never runs out first.
        while (webResourceIter.hasNext()) {
            // If there has been customization, the indexes of
            // webResources and corresponding propertyMaps in the current
            // iteration must match up for Customization Definitions to be
            // resolved correctly.
            copyProperties(propertyMapIter.next(), webResourceIter.next());
        }
    }

    /**
     * Copies the properties found in <code>propertyMap</code> to the target
     * {@link WebResource} found in <code>webResource</code>
     * @param propertyMap A map representing a {@link WebResource}'s properties.
     * The map keys represents the property names while the map values should
     * store the property values.
     * @param webResource A {@link WebResource}s to which we will copy the
     * given properties.
     */
    protected void copyProperties(Map<String, Object> propertyMap, WebResource webResource) {
        // We'll do nothing if there are no properties or no web resource
        if (propertyMap == null || propertyMap.isEmpty() || webResource == null) {
            return;
        }

        // We obtain the info for the given web resource class
        WebResourceInfo resourceInfo = webResourceInfoProvider.getWebResourceInfo(webResource.getClass());

        // Entries whose value is null are skipped, so a null in the map never clears a value
        // already on the resource.
        Object propertyValue;
        PropertyDescriptor propertyDesc;
        // Loop through all property names and values
        for (Map.Entry<String, Object> entry : propertyMap.entrySet()) {

            // Obtain the information about the property
            String propertyName = entry.getKey();
            propertyValue = entry.getValue();
            propertyDesc = resourceInfo.getPropertyDescriptor(propertyName);

            // Only assign non-null values to writable properties
            if (isWritableProperty(propertyDesc, propertyName, propertyValue)) {
                try {
                    // The value is converted before it is written. A conversion failure raises
                    // IllegalArgumentException, and the catch below wraps it with the property
                    // name.
                    resourceInfo.writeProperty(webResource, propertyName, formatValue(propertyDesc, propertyName, propertyValue));
                } catch (IllegalArgumentException | MethodInvocationException | PropertyNotFoundException e) {
                    // Stops at the first failing property, so properties copied earlier stay set
                    // on the resource.
                    throw new WebServiceRuntimeException("Failed to map resource property [" + propertyName + "]", e);
                }
            }
        }
    }

    /**
     * Formats the property value into a value type appropriate for the
     * resource's property. If the property type is a Set we will create a
     * Set; for any other Collection we will create a List.
     * @param propertyDesc PropertyDescriptor for the property's web resource
     * getter/setter methods
     * @param propertyName the name of the property
     * @param propertyValue the value of the property. This can contain values
     * for single properties or multiple properties (collections)
     * @return the formatted propertyValue
     * @throws IllegalArgumentException thrown when the property is neither
     * writable nor custom, or its type is not supported
     */
    private Object formatValue(PropertyDescriptor propertyDesc, String propertyName, Object propertyValue) throws IllegalArgumentException {
        Class<?> propertyType;
        if (propertyDesc != null && propertyDesc.getWriteMethod() != null) {
            propertyType = propertyDesc.getPropertyType();

            // Case where there are multiple resources for the property defined
            if (Collection.class.isAssignableFrom(propertyType)) {
                Collection<Object> outputCollection = null;
                Class<?> collectionTypeArgument;
                // Set-typed properties get insertion-ordered sets, which keeps input order while
                // dropping duplicate converted elements.
                if (Set.class.isAssignableFrom(propertyType)) {
                    outputCollection = new LinkedHashSet<Object>();
                } else {
                    outputCollection = new ArrayList<Object>();
                }

                // The element type comes from the setter's first generic parameter. This assumes
                // the setter declares a concrete type argument such as List<String>; a raw type or
                // a wildcard fails the casts.
                collectionTypeArgument = (Class<?>) ((ParameterizedType) propertyDesc.getWriteMethod().getGenericParameterTypes()[0]).getActualTypeArguments()[0];
                // The incoming value must itself be a Collection for this cast to succeed.
                Iterator<Object> iter = ((Collection<Object>) propertyValue).iterator();

                while (iter.hasNext()) {
                    outputCollection.add(this.parseValue(collectionTypeArgument, iter.next()));
                }
                return outputCollection;
            } else {
                return parseValue(propertyType, propertyValue);
            }
        } else {
            // Reached only for custom properties without a writable descriptor, because
            // isWritableProperty has already rejected every other case.
            if (CustomizableUtils.isCustom(propertyName)) {
                return parseValue(customizationService.resolveCustomPropertyType(propertyName, propertyValue), propertyValue);
            } else {
                throw new IllegalArgumentException();
            }
        }
    }

    /**
     * Returns true if the property is writable; false if not.
     * @param propertyDesc PropertyDescriptor for the property's web resource
     * getter/setter methods
     * @param propertyName the name of the property
     * @param propertyValue the value of the property
     * @return true if property is writable; false if not
     */
    private boolean isWritableProperty(PropertyDescriptor propertyDesc, String propertyName, Object propertyValue) {
        // True only for non-null values that have either a setter or a custom name. Everything
        // else is skipped silently rather than rejected.
        if (propertyValue != null) {
            if (propertyDesc != null && propertyDesc.getWriteMethod() != null) {
                return true;
            } else if (CustomizableUtils.isCustom(propertyName)) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Returns the propertyValue as an instance of the specified propertyType if
     * the appropriate conversion or mapping exists for the propertyType.
     * @param propertyType the type of property as defined by a signature
     * @param propertyValue the property's value
     * @return the formatted property value
     * @throws IllegalArgumentException is thrown when the property's value is
     * not of the expected type as defined by the propertyType. WebResource
     * types are a special exception - they do not throw an exception.
     */
    private Object parseValue(Class<?> propertyType, Object propertyValue) throws IllegalArgumentException {
        // Any value converts to String through toString, so this branch never throws for non-null
        // input.
        if (String.class.isAssignableFrom(propertyType)) {
            return propertyValue.toString();
        } else if (Boolean.class.isAssignableFrom(propertyType) || boolean.class.isAssignableFrom(propertyType)) {
            if (propertyValue instanceof String) {
                return Boolean.parseBoolean((String) propertyValue);
            }
            return propertyValue;
        } else if (Double.class.isAssignableFrom(propertyType) || double.class.isAssignableFrom(propertyType)) {
            if (propertyValue instanceof String) {
                return Double.parseDouble((String) propertyValue);
            } else if (propertyValue instanceof Integer) {
                return Double.valueOf((Integer) propertyValue);
            }
            return propertyValue;
        } else if (Integer.class.isAssignableFrom(propertyType) || int.class.isAssignableFrom(propertyType)) {
            if (propertyValue instanceof String) {
                return Integer.parseInt((String) propertyValue);
            } else if (propertyValue instanceof Double) {
                // Truncates toward zero, so 2.9 becomes 2 and -2.9 becomes -2.
                return ((Double) propertyValue).intValue();
            }
            return propertyValue;
        } else if (Date.class.isAssignableFrom(propertyType)) {
            // Every Date subtype is routed through dateUtil.
            return dateUtil.parseDate(propertyValue);
        } else if (WebResource.class.isAssignableFrom(propertyType)) {
            // We know we're dealing with a Map<String, Object> in this case
            return createWebResource((Class<? extends WebResource>) propertyType, (Map<String, Object>) propertyValue);
        }

        //Throw exception as the appropriate PropertyDescriptor is not found
        throw new IllegalArgumentException("Unsupported type: [" + propertyType.getSimpleName() + "]");
    }

    /**
     * All four collaborators are injected by Spring setters and are expected to be set before any
     * mapping call.
     */
    @Autowired
    public void setDateUtil(DateUtil dateUtil) {
        this.dateUtil = dateUtil;
    }

    @Autowired
    public void setWebResourceInfoProvider(WebResourceInfoProvider webResourceInfoProvider) {
        this.webResourceInfoProvider = webResourceInfoProvider;
    }

    @Autowired
    public void setMocaWebFactory(MocaWebFactory webFactory) {
        this.webFactory = webFactory;
    }

    @Autowired
    public void setWebResourcePropertyCustomizationService(WebResourcePropertyCustomizationService customizationService) {
        this.customizationService = customizationService;
    }

}
