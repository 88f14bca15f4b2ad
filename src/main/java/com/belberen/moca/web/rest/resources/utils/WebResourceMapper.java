package com.belberen.moca.web.rest.resources.utils;

import com.belberen.moca.web.rest.resources.WebResource;

import java.util.Collection;
import java.util.Map;

/**
 * Provides methods to map raw resource properties to target web resources.
 */
public interface WebResourceMapper {

    /**
     * Creates a {@link WebResource} of the provided type using the provided
     * properties map.
     * @param clazz The type of {@link WebResource}
     * @param propertyMap A map representing the resource's properties.
     * The map keys represent the property names while the map values should
     * store the property values.
     * @return a {@link WebResource}
     */
    public <T extends WebResource> T createWebResource(Class<T> clazz, Map<String, Object> propertyMap);

    /**
     * Creates a collection of {@link WebResource}s.
     * @param clazz The class of {@link WebResource} to copy properties to.
     * @param propertyMaps A collection of property maps, each representing a
     * {@link WebResource}'s properties. Each map key represents the property
     * name while the map value should store the property value.
     * @return a Collection of populated {@link WebResource}s.
     */
    public <T extends WebResource> Collection<T> createWebResources(Class<T> clazz, Collection<Map<String, Object>> propertyMaps);

}
