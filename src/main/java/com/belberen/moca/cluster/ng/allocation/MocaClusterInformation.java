/*
 * Decides whether the local node leads the cluster. It reads the current allocation and the local
 * node definition, and fails if either is missing. The leader is the node that sorts first among
 * the allocation's nodes.
 */
package com.belberen.moca.cluster.ng.allocation;

import com.belberen.moca.cluster.ClusterAllocation;
import com.belberen.moca.cluster.ClusterInformation;
import com.belberen.moca.cluster.ClusterUtils;
import com.belberen.moca.cluster.ng.dao.NodeDefinition;

import java.util.Set;
import java.util.TreeSet;

public class MocaClusterInformation implements ClusterInformation {

    @Override
    public boolean isLeader() {
        // This will stop execution if the allocation is empty
        // so we need to ensure there is something usable 
        // first
        ClusterAllocation currentAllocation = ClusterUtils.getCurrentAllocation();
        NodeDefinition localNodeDefinition = ClusterUtils.getLocalNodeDefinition(); 
        
        if (localNodeDefinition == null) {
            throw new IllegalStateException("Local node definition has not been determined yet.");
        }
        
        Set<NodeDefinition> nodes;
        // Failing here on a null or empty allocation keeps isLeaderInternal from calling next() on
        // an empty set through this path.
        if (currentAllocation == null || (nodes = currentAllocation.getClusterNodes()).size()
                == 0) {
            throw new IllegalStateException("Cannot decide if this node is the leader because there " +
                    "is no current role allocation at this point.");
        }
        
        return isLeaderInternal(localNodeDefinition, nodes);
    }
    
    boolean isLeaderInternal(NodeDefinition localNodeDefinition, Set<NodeDefinition> nodes) {
        // Copying into a TreeSet sorts by NodeDefinition's natural order, whatever order the given
        // set had. For example, nodes {B, A, C} sort to A first, so only local node A gets true.
        TreeSet<NodeDefinition> sort = new TreeSet<>();
        sort.addAll(nodes);
        
        return localNodeDefinition.equals(sort.iterator().next());
    }
}
