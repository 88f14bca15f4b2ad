package com.belberen.moca.mad;

import com.belberen.mad.annotations.ProbeAttribute;
import com.belberen.mad.client.AnnotatedProbe;
import com.belberen.mad.client.MadMetrics;
import com.belberen.moca.cluster.ng.dao.NodeDefinition;

import java.util.Collection;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A custom probe that can be used to expose the cluster membership through MAD.
 */
public class ClusterMemberProbe extends AnnotatedProbe {

    /**
     * Creates a new ClusterMemberProbe, configured with a report interval
     * 
     * @param reportInterval the interval at which data will be reported.
     */
    public ClusterMemberProbe(int reportInterval) {
        super(reportInterval);
    }
    
    /**
     * allNodes must not be null. Example: nodes A and B give "[A, B]" and quantity 2; an empty
     * collection gives "[]" and 0.
     */
    public void update(Collection<NodeDefinition> allNodes) {
        String nodeNames;
        
        StringBuilder sb = new StringBuilder();
        if (allNodes.size() > 0) {
            for (NodeDefinition node : allNodes) {
                // The builder is empty only before the first node, so this opens the bracket once
                // and separates the rest.
                sb.append(sb.length() == 0 ? "[" : ", ");    
                sb.append(node.getDisplayName());
            }
            sb.append("]");
            nodeNames = sb.toString();
        }
        else {
            nodeNames = "[]";
        }
        
        // The two values are set separately, so a reader may briefly see the new list with the old
        // count.
        _clusterMembers.set(nodeNames);
        _memberQuantity.set(allNodes.size());
        
        // Send a notification about the current cluster membership.
        MadMetrics.getFactory().sendNotification("moca.cluster-members",
            _clusterMembers);
    }
    
    @ProbeAttribute
    public String getClusterMembers() {
        return _clusterMembers.get();
    }
    
    @ProbeAttribute
    public int getMemberQuantity() {
        return _memberQuantity.get();
    }

    /**
     * Null until the first update; atomics let MAD read values while update runs on another
     * thread.
     */
    private final AtomicReference<String> _clusterMembers = new AtomicReference<String> ();
    private final AtomicInteger _memberQuantity = new AtomicInteger();
}
