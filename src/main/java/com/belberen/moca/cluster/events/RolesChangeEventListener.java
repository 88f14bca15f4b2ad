/*
 * Callback contract for receiving role set change events.
 */
package com.belberen.moca.cluster.events;

public interface RolesChangeEventListener {
    
    public void notifyRolesChange(RolesChangeEvent event);
    
}
