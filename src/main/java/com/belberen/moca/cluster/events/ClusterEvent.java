/*
 * Common contract for cluster events, each carrying an ordering sequence number.
 */
package com.belberen.moca.cluster.events;

public interface ClusterEvent {
    long getEventSequence();
}
