package com.belberen.moca.cluster;

/**
 * This just represents when there is no cluster
 */
public class NoClusterInformation implements ClusterInformation {

    
    /**
     * With no cluster this node is alone and so always counts as leader.
     */
    @Override
    public boolean isLeader() {
        return true;
    }

}
