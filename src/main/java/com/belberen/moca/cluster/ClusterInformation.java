package com.belberen.moca.cluster;

/**
 * Gives the current node's leader status within the cluster.
 */
public interface ClusterInformation {

    /**
     * Returns whether the current node is the leader of the cluster.
     * 
     * @return true if the current node is the leader of the cluster
     */
    public boolean isLeader();
}
