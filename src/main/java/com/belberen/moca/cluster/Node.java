package com.belberen.moca.cluster;

import java.io.Serializable;

/**
 * Nodes are compared and serialized, so implementations must give consistent equals and compareTo.
 */
public interface Node extends Serializable, Comparable<Node> {
    /**
     * Returns the unique identifier for this node
     */
    public Integer getId();
}
