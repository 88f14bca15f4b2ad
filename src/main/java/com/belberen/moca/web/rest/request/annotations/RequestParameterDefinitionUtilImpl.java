/*
 * Resolves request parameter definitions from RequestParameterDefinitions annotations on a class
 * and its superclasses, caching one name-keyed map per class. The first lookup for a class walks
 * from that class up to Object and stores the result; later lookups read it from the cache.
 */
package com.belberen.moca.web.rest.request.annotations;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RequestParameterDefinitionUtilImpl implements RequestParameterDefinitionUtil {

    @Override
    public RequestParameterDefinition getRequestParameterDefinition(
            Class<?> className, String parameterName) {
        Map<String, RequestParameterDefinition> requestParameterDefinitions =
                cache.get(className);
        if (requestParameterDefinitions != null) {
            return requestParameterDefinitions.get(parameterName);
        }
        else {
            // On a cache miss, the full map for the class is built before anything is returned.
            requestParameterDefinitions =
                    new HashMap<String, RequestParameterDefinition>();
            loadRequestParameterDefinitions(className,
                    requestParameterDefinitions);
            // If another thread stored a map first, that map is kept and this one is dropped; both
            // hold the same annotation data.
            cache.putIfAbsent(className, requestParameterDefinitions);
            // This second call always finds a map, and it returns null for a name that no class in
            // the hierarchy declares.
            return getRequestParameterDefinition(className, parameterName);
        }
    }
    
    private void loadRequestParameterDefinitions(Class<?> className,
            Map<String, RequestParameterDefinition> requestParameterDefinitions) {
        // Interfaces and primitives have no superclass
        if (className == null || Object.class.equals(className)) {
            return;
        }
        RequestParameterDefinitions definitions =
                className.getAnnotation(RequestParameterDefinitions.class);
        if (definitions != null) {
            for (RequestParameterDefinition parameterDefintion :
                definitions.value()) {
                //Override the parent definition
                if (!requestParameterDefinitions.containsKey(
                        parameterDefintion.name())) {
                    // The subclass is visited first, so its definition wins. For example, if a
                    // child declares "id" and its parent declares "id" and "sort", the map holds
                    // the child's "id" and the parent's "sort".
                    requestParameterDefinitions.put(parameterDefintion.name(),
                        parameterDefintion);
                }
            }
        }
        // The recursion ends at a null superclass or at Object.
        loadRequestParameterDefinitions(className.getSuperclass(),
                requestParameterDefinitions);
        
    }
    
    private ConcurrentHashMap<Class<?>,
            Map<String, RequestParameterDefinition>> cache = 
                    new ConcurrentHashMap<Class<?>,
                            Map<String, RequestParameterDefinition>>();
}
