/*
 * Callback contract for receiving cluster membership change events.
 */
package com.belberen.moca.cluster.events;

public interface ClusterViewChangeEventListener {
    
    public void notifyMembership(ClusterViewChangeEvent event);
    
}
