package com.belberen.moca.cluster;

import com.belberen.moca.cluster.ng.dao.NodeDefinition;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Read-only view of which roles are placed on which cluster nodes.
 */
public interface ClusterAllocation {

    /**
     * Returns the allocated {@link RoleDefinition}s to the requesting
     * {@link NodeDefinition}, or the empty list if there are no assigned
     * {@link RoleDefinition}s.
     * 
     * @param node The node to search for assigned {@link RoleDefinition}s, or
     *        null for all roles
     * @return The current assigned {@link RoleDefinition}s
     */
    public Collection<RoleDefinition> getRoles(NodeDefinition node);

    /**
     * Gets the set of all allocated {@link NodeDefinition}s
     * 
     * @return The current list of cluster nodes
     */
    public Set<NodeDefinition> getClusterNodes();

    /**
     * <p>
     * Gets all cluster nodes which support the specified role
     * </p>
     * 
     * <p>
     * The passed role must be non-null
     * </p>
     * 
     * @param role role to search for
     * @return The current list of cluster nodes matching the passed role
     * @see RoleDefinition
     */
    public Set<NodeDefinition> getClusterNodes(RoleDefinition role);

    /**
     * Returns a map with the {@link Collection} of roles that each
     * {@link NodeDefinition} has in the cluster.
     * 
     * @return the map with the roles for each {@link NodeDefinition} of the
     *         cluster
     */
    public Map<NodeDefinition, Collection<RoleDefinition>> asMap();

}
