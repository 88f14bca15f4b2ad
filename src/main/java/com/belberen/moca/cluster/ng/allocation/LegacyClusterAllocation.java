package com.belberen.moca.cluster.ng.allocation;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.belberen.moca.cluster.ClusterAllocation;
import com.belberen.moca.cluster.ClusterAllocationProcessor;
import com.belberen.moca.cluster.ClusterUtils;
import com.belberen.moca.cluster.RoleDefinition;
import com.belberen.moca.cluster.ng.config.RoleManager;
import com.belberen.moca.cluster.ng.dao.NodeDefinition;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This is a legacy implementation of the {@link ClusterAllocation}. The previous version
 * of this allocation was backed with a a {@link Multimap}. The newer model uses a {@link Map}
 * with all of the lists in the map representing the roles that could be run in.
 * 
 * <em>The known role execution paths in a node will be to
 * 1) Check to see that any fixed roles are executed on the node
 * 2) Check to see that all preferred roles are being run per the allocation.
 * 3) Check that either we have a role to run this cycle or we killed one off.
 * We will base our role decision on the list in the value of the map.
 */
public class LegacyClusterAllocation implements ClusterAllocation, ClusterAllocationProcessor {
    
    @Override
    public String toString() {
        return _allocation.toString();
    }
    
    /**
     * Runs once per original role; a pass with no match is skipped, so a role no node accepts
     * simply stays unallocated.
     */
    private void stableMatch(Map<NodeDefinition, Collection<RoleDefinition>> allocation,
            Collection<RoleDefinition> roles, Collection<NodeDefinition> nodes) {
        
        // We are going to copy the set of roles since we are going to remove
        Collection<RoleDefinition> rolesCopy = new TreeSet<>(roles);
        // For each of the roles we need to allocate all of them to a node
        for (int i = 0; i < roles.size(); i++) {
            LoadBalancedAllocation match = getMatch(allocation, nodes, rolesCopy);
            // Since any of the roles in the roleCopy can be an empty set we will not get
            // a match on each call, so just keep going until we have allocated all of them
            if (match == null) {
                continue;
            }
            
            RoleDefinition role = match.getRole();
            // The node must already have an entry in the allocation; otherwise get returns null
            // and the add throws.
            allocation.get(match.getNode()).add(role);
            rolesCopy.remove(role);
        }
    }
    
    protected void matchStaticPreferredRoles(
            Map<NodeDefinition, Collection<RoleDefinition>> allocation, 
            Collection<RoleDefinition> unallocatedRoles, Collection<NodeDefinition> nodes) {
        
        Multimap<RoleDefinition, NodeDefinition> tempAlloc = 
                HashMultimap.create();
        
        // We need to look for binary matches for roles here. This just seems like the
        // easiest way to do it in linear time. Essentially we need to match the role to
        // a list of nodes that can run the given role explicitly and get them and then
        // try to match them up. Since we are doing this upfront it should only match things
        // that are explicit matches where either they can run it or they can't, we want to
        // avoid matching roles specifically that might not need to go to us, not matter
        // the security.
        for (RoleDefinition role : unallocatedRoles) {
            for (NodeDefinition node : nodes) {
                // Only preferred nodes that explicitly include the role, without excluding it,
                // count as candidates here.
                if (node.getRoleManager() != RoleManager.PREFERRED || 
                        !isRoleIncludedExplicitly(node, role)) {
                    continue;
                }
                
                tempAlloc.put(role, node);
            }
        }
        
        // Allocate each role that has exactly one preferred node explicitly including it
        for (Map.Entry<RoleDefinition, Collection<NodeDefinition>> entry : tempAlloc.asMap().entrySet()) {
            Collection<NodeDefinition> validNodes = entry.getValue();
            // A role is pinned only when exactly one preferred node names it; roles named by
            // several nodes are left for the load-balanced match.
            if (validNodes.size() == 1) {
                RoleDefinition role = entry.getKey();
                allocation.get(validNodes.iterator().next()).add(role);
            }
        }
    }

    @Override
    public ClusterAllocation allocate(Collection<NodeDefinition> nodes, Collection<RoleDefinition> roles) {
        String nodesString = ClusterUtils.getNodesStringLong(nodes);
        // Log out the nodes and the roles we are running this allocation on
        _logger.info(String.format("Processing cluster allocation - nodes: %s, roles: %s", nodesString, roles));
        // Here we will check to make sure that there is an allocation that doesn't have static
        // roles or preferred roles with only one entry and if there is do not allocate it
        // to be allocated later by others.
        
        Map<NodeDefinition, Collection<RoleDefinition>> allocation = initializeAllocation(nodes);
        // Dynamic nodes sit in both the static and the free-floating groups, so they receive
        // explicit roles first and can then take any leftover role.
        PartitionedNodes partitionedNodes = new PartitionedNodes(nodes);
        
        // Every static node that explicitly includes a role gets it, so one role can land on
        // several fixed or dynamic nodes.
        for (NodeDefinition node : partitionedNodes.getStaticNodes()) {
            for (RoleDefinition role : roles) {
                if (isRoleIncludedExplicitly(node, role)) {
                    allocation.get(node).add(role);
                } 
            }
        }
        
        // At this point we have done our first crude pass which is to allocate all of the 
        // explicit static roles to everyone that has them.
        
        Collection<NodeDefinition> preferredNodes = partitionedNodes.getPreferredNodes();
        
        // The unallocated set is recomputed before each stage so that roles placed by an earlier
        // stage are not placed again.
        matchStaticPreferredRoles(allocation, getUnallocatedRoles(allocation, roles), nodes);
        
        Collection<RoleDefinition> preferredRoles = getPreferredRoles(preferredNodes, 
                getUnallocatedRoles(allocation, roles));

        // We will perform a stable marriage style match here to see which role we want to try and give to what.
        stableMatch(allocation, preferredRoles, preferredNodes);

        Collection<NodeDefinition> freeFloatingNodes = partitionedNodes.getFreeFloatingNodes();
        // Finally see if we have anything else that we can allocate
        stableMatch(allocation, getUnallocatedRoles(allocation, roles), freeFloatingNodes);
        
        _logger.debug(String.format("Done processing cluster allocation; %s", allocation));

        // The result is kept on this instance and handed out in its own instance, so a later
        // allocation does not change a result that was already returned.
        _allocation = allocation;
        LegacyClusterAllocation result = new LegacyClusterAllocation();
        result._allocation = allocation;

        return result;
    }

    /**
     * Initialize the allocation map
     * 
     * @param nodes
     * The nodes to create entries for
     * @return A map holding an empty role set for each node
     */
    private Map<NodeDefinition, Collection<RoleDefinition>> initializeAllocation(Collection<NodeDefinition> nodes) {
        // A TreeMap keeps the nodes in their natural order, which the matching passes and log
        // output then follow.
        Map<NodeDefinition, Collection<RoleDefinition>> initialization = new TreeMap<>();
        for (NodeDefinition node : nodes) {
            initialization.put(node, new TreeSet<RoleDefinition>());
        }
        return initialization;
    }

    /**
     * Get unallocated roles from the current state of the allocation
     * 
     * @param allocation
     * The allocation we are working on
     * @param roles
     * The roles that we need to consider
     * @return The roles that will be considered when we are determining how to
     * match them. At this point we are going to get all the roles but pull out any
     * roles that are allocated from the list.
     */
    private Collection<RoleDefinition> getUnallocatedRoles(
            Map<NodeDefinition, Collection<RoleDefinition>> allocation, Collection<RoleDefinition> roles) {
        
        Collection<RoleDefinition> unallocatedRoles = new TreeSet<>(roles);
        for (Collection<RoleDefinition> allocatedRoles : allocation.values()) {
            // A role allocated to any node is dropped, even if further nodes could also run it.
            unallocatedRoles.removeAll(allocatedRoles);
        }
        return unallocatedRoles;
    }
    
    /**
     * Get a match between all of the roles and the nodes. The tricky part here is that
     * we don't allow anyone to bypass the security, so if there is only one preferred
     * node it has to get the preferred role.
     * 
     * @param allocation The allocation map we are working with.
     * @param nodes THe nodes that are in the cluster
     * @param roles The roles that are either unallocated or preferred
     * @return null if there aren't anyone remaining that match a role that is left in
     * the unallocated set or a node that is able to allocate that role.
     */
    private LoadBalancedAllocation getMatch(
            Map<NodeDefinition, Collection<RoleDefinition>> allocation,
            Collection<NodeDefinition> nodes, Collection<RoleDefinition> roles) {
        
        LoadBalancedAllocation bestAllocation = null;
        // Get all of the possible matches
        for (NodeDefinition node : nodes) {
            LoadBalancedAllocation possibleBetterAllocation = 
                    LoadBalancedAllocation.getLoadBalancedAllocation(node, allocation.get(node).size(), roles);
            if (possibleBetterAllocation == null) {
                continue;
            }
            // Compare this load balanced allocation however. The rule is LoadBalancedAllocation
            // is used to get a list of load balanced allocations, but a node should only
            // be contained in possible list of choices once everyone else as the same number
            // of possible roles and they have more roles available to them.
            if (possibleBetterAllocation.compareTo(bestAllocation) < 0) {
                bestAllocation = possibleBetterAllocation;
            }
        }
        return bestAllocation;
    }
    
    @Override
    public Set<NodeDefinition> getClusterNodes(RoleDefinition role) {
        Set<NodeDefinition> nodes = new TreeSet<>();
        // Go through allocation to find the role and add it to the list
        for (Map.Entry<NodeDefinition, Collection<RoleDefinition>> entry :
                getAllocation().entrySet()) {
            // Matches are collected into a TreeSet, so the result is ordered and an empty set
            // means no node has the role.
            if (entry.getValue().contains(role)) {
                nodes.add(entry.getKey());
            }
        }
        
        return nodes;
    }

    @Override
    public Map<NodeDefinition, Collection<RoleDefinition>> asMap() {
        // Return this as an unmodifiable map for now :)
        return Collections.unmodifiableMap(_allocation);
    }

    @Override
    public Collection<RoleDefinition> getRoles(NodeDefinition node) {
        // Returns null for a node that was not part of the last allocation.
        return getAllocation().get(node);
    }

    @Override
    public Set<NodeDefinition> getClusterNodes() {
        return getAllocation().keySet();
    }

    /**
     * Get the allocation map for this allocation.
     * @return The allocation {@link Map} instance being used on this allocation.
     */
    protected Map<NodeDefinition, Collection<RoleDefinition>> getAllocation() {
        return _allocation;
    }
    
    /**
     * Get the preferred roles to allocate. Instead of getting each of the roles we are going to
     * allocate the preferred ones only
     * 
     * @param preferredNodes
     * @param roles
     * @return The preferred roles
     */
    private Collection<RoleDefinition> getPreferredRoles(Collection<NodeDefinition> preferredNodes,
            Collection<RoleDefinition> roles) {
        
        Collection<RoleDefinition> preferredRoles = new TreeSet<>();
        for (RoleDefinition role : roles) {
            for (NodeDefinition preferredNode : preferredNodes) {
                if (isRoleIncludedExplicitly(preferredNode, role)) {
                    // The role is added once even when several preferred nodes include it, because
                    // the target is a set.
                    preferredRoles.add(role);
                }
            }
        }
        return preferredRoles;
    }

    /**
     * Helper method to determine if a node explicitly allows a role due to it NOT being in the
     * exclude roles and being explicitly included
     * 
     * @param node
     * The node we are allocating to
     * @param role
     * The role we need to allocate
     * @return True if the node definition explicitly allows this role
     */
    public static boolean isRoleIncludedExplicitly(NodeDefinition node, RoleDefinition role) {
        // An exclusion overrides an inclusion, so a role listed in both is not explicitly
        // included.
        return !node.getExcludeRoles().contains(role) && node.getIncludeRoles().contains(role);
    }
    
    /**
     * Helper method to determine if a node implicitly allows a role based on it roles being dynamic
     * or preferred and not excluding the role
     * 
     * @param node
     * The node in question
     * @param role
     * The role we are determining if the node allows
     * @return True if the node implicitly allows this role
     */
    public static boolean isRoleValidImplicitly(NodeDefinition node, RoleDefinition role) {
        RoleManager roleManager = node.getRoleManager();
        // Fixed nodes never accept a role implicitly; only preferred and dynamic nodes can take
        // roles they do not exclude.
        return (roleManager.equals(RoleManager.PREFERRED) || roleManager.equals(RoleManager.DYNAMIC))
                && !node.getExcludeRoles().contains(role);
    }

    /**
     * Partitions up the nodes based on their roles manager.
     * 
     */
    private static class PartitionedNodes {

        PartitionedNodes(Collection<NodeDefinition> nodes) {
            // Assign the free floating and static nodes
            for (NodeDefinition node : nodes) {
                // Any manager other than fixed or dynamic, including preferred, falls into the
                // preferred and free-floating groups.
                if (node.getRoleManager().equals(RoleManager.FIXED)) {
                    _staticNodes.add(node);
                }
                else if (node.getRoleManager().equals(RoleManager.DYNAMIC)) {
                    _staticNodes.add(node);
                    _freeFloatingNodes.add(node);
                }
                else {
                    _preferredNodes.add(node);
                    _freeFloatingNodes.add(node);
                }
            }
        }

        public Collection<NodeDefinition> getFreeFloatingNodes() {
            return _freeFloatingNodes;
        }

        public Collection<NodeDefinition> getStaticNodes() {
            return _staticNodes;
        }

        public Collection<NodeDefinition> getPreferredNodes() {
            return _preferredNodes;
        }

        // This isn't necessary, but is to avoid null checks in the code
        Collection<NodeDefinition> _preferredNodes = new TreeSet<>();
        Collection<NodeDefinition> _staticNodes = new TreeSet<>();
        Collection<NodeDefinition> _freeFloatingNodes = new TreeSet<>();
    }

    private final Logger _logger = LogManager.getLogger(LegacyClusterAllocation.class);
    private volatile Map<NodeDefinition, Collection<RoleDefinition>> _allocation =
            Collections.emptyMap();
}
