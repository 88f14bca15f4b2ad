package com.belberen.moca.cluster.manager;

import com.google.common.collect.Multimap;
import com.belberen.moca.cluster.Node;
import com.belberen.moca.cluster.RoleDefinition;
import com.belberen.moca.cluster.events.ClusterViewChangeEventListener;

import java.util.Set;

/**
 * This is the role manager responsible for looking at the cluster and determining
 * which roles are running on which nodes. It will need to be notified when
 * the cluster changes.
 *
 */
public interface ClusterRoleManager extends ClusterViewChangeEventListener {
    
    /**
     * Starts the ClusterRoleManager. This will generally start the protocol
     * that will be sharing the cluster role information.
     * 
     * @param localNode The {@link Node} representing this node in the cluster. 
     */
    public void start(Node localNode);
    
    /**
     * Stops the ClusterRoleManager. This will do nothing to remove this node
     * from the cluster.
     */
    public void stop();
    
    /**
     * This will return the nodes that this manager has view of as well as their
     * roles that this manager knows about.
     * 
     * @return The {@link Multimap} containing each node as the key and the
     * roles that node supports as a collection in the value of the maps key.
     */
    public Multimap<Node, RoleDefinition> getClusterRoles();
    
    /**
     * This will return the nodes that are running the role represented by RoleDefinition
     * 
     * @return A {@link Set} containing all of the nodes that are running a specified role
     */
    public Set<Node> getClusterNodes(RoleDefinition role);
}
