/*
 * Represents a cluster member as a Node keyed by a JGroups Address. Equality and hashing use the
 * address alone. The numeric id and the ordering come from parsing the address text through
 * ClusterUtils.parseSequence, so sorting and equality rest on different keys.
 */
package com.belberen.moca.cluster.ng.task;

import com.belberen.moca.cluster.ClusterUtils;
import com.belberen.moca.cluster.Node;

import org.jgroups.Address;

public class DaemonContextNode implements Node {
    
    private static final long serialVersionUID = -294654775281210691L;
    
    private final Address _address;
    
    public DaemonContextNode(Address address) {
        _address = address;
    }
    
    public Address getAddress() {
        return _address;
    }
    
    @Override
    public int hashCode() {
        // Standard 31-based hash over the single field; a null address hashes to 31 (31 * 1 + 0).
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((_address == null) ? 0 : _address.hashCode());
        return result;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires an exact class match, so a subclass instance never equals this type.
        if (getClass() != obj.getClass()) {
            return false;
        }
        DaemonContextNode other = (DaemonContextNode) obj;
        if (_address == null) {
            if (other._address != null) {
                return false;
            }
        } else if (!_address.equals(other._address)) {
            return false;
        }
        return true;
    }
    
    @Override
    public String toString() {
        return "DaemonContextNode [address=" + _address + "]";
    }

    @Override
    public Integer getId() {
        try {
            return ClusterUtils.parseSequence(_address.toString());
        }
        catch (IllegalArgumentException e) {
            // Address text that parseSequence rejects maps to id 0, so all such nodes tie with
            // each other in compareTo.
            return 0;
        }
    }

    @Override
    public int compareTo(Node o) {
        return Integer.compare(getId(), o.getId());
    }

}
