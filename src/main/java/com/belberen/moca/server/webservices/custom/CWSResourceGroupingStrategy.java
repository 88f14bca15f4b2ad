package com.belberen.moca.server.webservices.custom;

import com.mangofactory.swagger.core.ResourceGroupingStrategy;
import com.mangofactory.swagger.scanners.ResourceGroup;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.mvc.method.RequestMappingInfo;

/**
 * {@link ResourceGroupingStrategy} implementation for custom web services.
 */
public class CWSResourceGroupingStrategy implements ResourceGroupingStrategy {

    /**
     * Group name used when a mapping has no action, or its action has no resource.
     */
    public static final String DEFAULT_RESOURCE_GROUP = "Individual Actions";

    private final CustomWebserviceRepository repo;
    /**
     * Caches one ResourceGroup per name so mappings with the same name share one instance;
     * concurrent since lookups may come from several threads.
     */
    private final Map<String, ResourceGroup> groups;

    public CWSResourceGroupingStrategy(CustomWebserviceRepository repo) {
        this.repo = repo;
        this.groups = new ConcurrentHashMap<String, ResourceGroup>();
    }

    @Override
    public Set<ResourceGroup> getResourceGroups(
            RequestMappingInfo requestMappingInfo, HandlerMethod handlerMethod) {
        
        //Check to see if there is an action associated with this web service call.
        Action action = repo.getActions().get(requestMappingInfo.getName());
        // Unknown mappings get a fresh, uncached group instance rather than the shared default.
        if(action == null) {
            return Collections.singleton(new ResourceGroup(DEFAULT_RESOURCE_GROUP));
        }
        
        //Check to see if there is a resource assigned to this action.
        Resource r = action.getResource();
        if (r == null) {
            return Collections.singleton(groupFor(DEFAULT_RESOURCE_GROUP));
        }

        ResourceGroup group;
        // Java resources are grouped by their simplified id, so two Java resources with the same
        // simple class name share a group.
        if (r.getImplementationType() == ImplementationType.JAVA) {
            String id = simplify(r.getId());
            
            group = groupFor(id);
            return Collections.singleton(group);
        }

        // XML resources group by display name, falling back to the id when no name is set.
        String resourceGroup = r.getName()== null ? r.getId() : r.getName();
        group = groupFor(resourceGroup);
        return Collections.singleton(group);
    }

    /**
     * The get-then-put is not atomic; two threads may each create a group for a new name, and the
     * later put wins.
     */
    private ResourceGroup groupFor(String resourceGroup) {
        ResourceGroup group = groups.get(resourceGroup);
        if(group != null) return group;
        
        ResourceGroup newGroup = new ResourceGroup(resourceGroup);
        groups.put(resourceGroup, newGroup);
        return newGroup;
    }

    /**
     * Strips the package from ids under the two listed prefixes, e.g. "com.welvatia.foo.Bar" becomes
     * "Bar"; other ids are returned unchanged.
     */
    private static String simplify(String javaResource) {
        if(javaResource.startsWith("com.belberen") || 
           javaResource.startsWith("com.welvatia")) {
            // Ignores prefix before the last "."
            
            return javaResource.substring(javaResource.lastIndexOf(".")+1);
        }
        
        return javaResource;
    }
    
    @Override
    public String getResourceDescription(
            RequestMappingInfo requestMappingInfo, HandlerMethod handlerMethod) {
        //We currently do not offer descriptions for resources.
        return null;
    }
    
    /**
     * Every group reports the same position, so ordering is left to the caller.
     */
    @Override
    public Integer getResourcePosition(RequestMappingInfo requestMappingInfo,
            HandlerMethod handlerMethod) {

        return 0;
    }
}
