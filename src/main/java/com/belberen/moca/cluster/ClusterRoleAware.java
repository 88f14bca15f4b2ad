package com.belberen.moca.cluster;

import java.util.List;

/**
 * Objects implementing {@link ClusterRoleAware} are notified when they should
 * begin using roles and when they should not.
 */
public interface ClusterRoleAware {
    /**
     * Called when a new role has been placed on the cluster. Cluster aware
     * classes will use that role from this point forward when it is available.
     * 
     * @param role
     *            the {@link RoleDefinition} to add
     */
    public void activateRole(RoleDefinition role);

    /**
     * Called when a role is no long in use on the cluster.
     * 
     * @param role
     *            the {@link RoleDefinition} to remove
     */
    public void deactivateRole(RoleDefinition role);

    /**
     * Called when there is no cluster.
     */
    public void noCluster();

    /**
     * Called when cluster members have been merged into the given node.
     */
    @Deprecated
    public void handleMerge(List<Node> mergedMembers, Node mergedInto);

}
