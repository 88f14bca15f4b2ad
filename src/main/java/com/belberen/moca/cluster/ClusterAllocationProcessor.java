package com.belberen.moca.cluster;

import com.belberen.moca.cluster.ng.dao.NodeDefinition;

import java.util.Collection;

/**
 * Processor tasked with taking a set of cluster nodes and a set of roles to
 * those nodes and act as the algorithm that assigns roles to nodes.
 */
public interface ClusterAllocationProcessor {
    /**
     * Method that accepts a set of cluster nodes, a set of roles, and outputs
     * an allocation of the roles to the nodes.
     * 
     * @param clusterNodes
     *            the cluster nodes that exist in the environment
     * @param roles
     *            the roles that need to be allocated to the cluster nodes
     * @return the {@link ClusterAllocation} describing the roles allocated to
     *         each cluster node
     */
    ClusterAllocation allocate(Collection<NodeDefinition> clusterNodes,
            Collection<RoleDefinition> roles);
}
