package com.belberen.moca.cluster.ng.allocation;

import com.belberen.moca.cluster.RoleDefinition;
import com.belberen.moca.cluster.ng.dao.NodeDefinition;

import java.util.Collection;

/**
 * Object wrapper used to wrap a potential allocation of roles to nodes such
 * that an easy comparison can be performed. This implementation does not care about
 * preferred or static roles, just whether or not you should be in the list or not.
 * Hence we need to deal with that elsewhere.
 * 
 * <em>This will make sure that you never add a role to a
 * a node that would mess up a potential allocation of a preferred role. This is used
 * when there is a couple of roles to allocate, but then there is only one node that can
 * run that role.
 */
public class LoadBalancedAllocation implements Comparable<LoadBalancedAllocation> {
    
    private final NodeDefinition _node;
    private final Integer _possibleRoles;
    private final Integer _load;
    private final RoleDefinition _role;
    
    /**
     * Default the load balanced allocation.
     * 
     * @param node
     * The node to consider being the allocation for
     * @param nodeLoad
     * The number of roles the node is currently allocated
     * @param roles
     * All of the roles remaining that this node may be able to allocate
     * @return The LoadBalancedAllocator or null if no one could allocate this node
     */
    static LoadBalancedAllocation getLoadBalancedAllocation(NodeDefinition node,
            Integer nodeLoad, Collection<RoleDefinition> roles) {
        // Counts how many of the remaining roles this node could take; fewer options means the
        // node gets priority in the match.
        int possibleRoles = 0;
        RoleDefinition bestRole = null;
        // This is some users that are potential LoadBalancedAllocation
        for (RoleDefinition role : roles) {
            if (LegacyClusterAllocation.isRoleValidImplicitly(node, role)) {
                possibleRoles++;
                if (bestRole == null) {
                    // Picks the first valid role in the iteration order of the collection, which
                    // is sorted when the caller passes a TreeSet.
                    bestRole = role;
                }
            }
        }
        // If this node was not actually able to allocat anything then just return 
        // this since we know that it never could be a valid allocation.
        if (possibleRoles == 0) {
            return null;
        }
        return new LoadBalancedAllocation(node, bestRole, possibleRoles, nodeLoad);
    }
    
    /**
     * Creates a LoadBalancedAllocation object that contains the total number of the potential roles
     * , The actual role that was allocated and the node mapping for that role. This will be used
     * when there is a set of roles to be allocated to a number of nodes.
     * 
     * @param node The NodeDefinition that represents this node in the cluster
     * @param role The role that this LoadBalancedAllocation entails
     * @param possibleRoles The potential roles this allocation can perform.
     * @param nodeLoad The number of roles the node is currently allocated
     */
    private LoadBalancedAllocation(NodeDefinition node, RoleDefinition role, Integer possibleRoles,
            Integer nodeLoad) {
        _node = node;
        _role = role;
        _possibleRoles = possibleRoles;
        _load = nodeLoad;
    }

    /**
     * This is the role that your LoadBalancedAllocation is attempting to allocate
     * @return The {@link RoleDefinition} instsance that defines the specific role.
     */
    RoleDefinition getRole() {
        return _role;
    }

    /**
     * Gets the node definition for this LoadBalancedAllocation
     * @return The {@link NodeDefinition} that defines the node were doing
     * the allocation over
     */
    NodeDefinition getNode() {
        return _node;
    }

    /**
     * We will basically do a single comparison here, which is that the object with the least
     * roles that can be allocated is starts at the 0 base equal to number of roles
     * 
     * <em>This can be null
     */
    @Override
    public int compareTo(LoadBalancedAllocation o) {
        // A null comparand sorts after any real allocation, so an allocation always beats having
        // none.
        if (o == null) {
            return -1;
        }
        
        // Definition here is that the node that has the least potential roles is
        // always sorting first.
        int compareTo = _possibleRoles.compareTo(o._possibleRoles);
        if (compareTo != 0) {
            return compareTo;
        }
        
        // So now when they have the same number of possible roles and it is greater than zero
        // we will look at the number of roles allocated and just treat those with the least
        // number of roles as the less match.
        compareTo = _load.compareTo(o._load);
        if (compareTo != 0) {
            return compareTo;
        }
        
        // The final tie-break on node order keeps the choice deterministic.
        return _node.compareTo(o._node);
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Equality and hashing use only the node, so compareTo can return nonzero for objects that
        // are equal.
        result = prime * result + ((_node == null) ? 0 : _node.hashCode());
        return result;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        LoadBalancedAllocation other = (LoadBalancedAllocation) obj;
        if (_node == null) {
            if (other._node != null) {
                return false;
            }
        } else if (!_node.equals(other._node)) {
            return false;
        }
        return true;
    }
}
