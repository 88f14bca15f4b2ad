/*
 * Wraps an Infinispan transport Address as a cluster Node. Equality, hashing and toString depend
 * only on the wrapped address, while ordering uses a numeric id. getId derives that id lazily by
 * passing the address through ClusterUtils.getPayloadAddress and ClusterUtils.parseSequence, then
 * caches it, and compareTo orders nodes by that id.
 */
package com.belberen.moca.cluster.infinispan;

import com.belberen.moca.cluster.ClusterUtils;
import com.belberen.moca.cluster.Node;

import org.infinispan.remoting.transport.Address;

/**
 * This is the implementation class that represents a node within the context of
 * a cluster implemented with Infinispan.
 *
 */
public class InfinispanNode implements Node {
    private static final long serialVersionUID = -8886222036784169957L;
    
    private final Address _address;
    
    public InfinispanNode(Address address) {
        _address = address;
    }
    
    public Address getAddress() {
        return _address;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The hash uses only the address, the same field equals compares, so equal nodes always
        // hash alike.
        result = prime * result + ((_address == null) ? 0 : _address.hashCode());
        return result;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        InfinispanNode other = (InfinispanNode) obj;
        if (_address == null) {
            if (other._address != null) {
                return false;
            }
        } else if (!_address.equals(other._address)) {
            return false;
        }
        return true;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "InfinispanNode [address=" + _address + "]";
    }

    /**
     * Cache for getId, where 0 means not yet known, so a result of 0 is recomputed on every call.
     */
    private int id = 0;
    
    @Override
    public Integer getId() {
        if (id != 0) {
            return id;
        }
        
        try {
            id = ClusterUtils.parseSequence(
                    ClusterUtils.getPayloadAddress(_address));
            return id;
        }
        catch (IllegalArgumentException e) {
            // A failed parse is reported as 0 and not cached, so the next call tries again.
            return 0;
        }
    }

    @Override
    public int compareTo(Node o) {
        // Nodes whose id cannot be parsed all report 0 and so compare equal to each other.
        return Integer.compare(getId(), o.getId());
    }
}
