/*
 * Immutable record of a role set change, holding the full current role set, the roles added and
 * removed since the previous event, and a sequence number. GlobalListener builds one whenever its
 * periodic role read differs from the last known set, keeps it as the role basis for allocation,
 * and hands it to role listeners. Equality and hashing cover the three sets only.
 */
package com.belberen.moca.cluster.events;

import com.google.common.base.Preconditions;
import com.belberen.moca.cluster.RoleDefinition;

import java.util.Set;

public class RolesChangeEvent implements ClusterEvent {

    public RolesChangeEvent(Set<RoleDefinition> currentRoles, Set<RoleDefinition> addedRoles, Set<RoleDefinition> removedRoles, long sequence) {
        // All three sets must be non-null and are stored as given; GlobalListener passes
        // unmodifiable copies.
        Preconditions.checkNotNull(currentRoles);
        Preconditions.checkNotNull(addedRoles);
        Preconditions.checkNotNull(removedRoles);
        
        _currentRoles = currentRoles;
        _addedRoles = addedRoles;
        _removedRoles = removedRoles;
        _sequence = sequence;
    }
    
    public Set<RoleDefinition> getCurrentRoles() {
        return _currentRoles;
    }

    public Set<RoleDefinition> getAddedRoles() {
        return _addedRoles;
    }

    public Set<RoleDefinition> getRemovedRoles() {
        return _removedRoles;
    }
    
    @Override
    public long getEventSequence() {
        return _sequence;
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        RolesChangeEvent that = (RolesChangeEvent) o;

        // The sequence number is excluded, so events with identical role sets compare equal.
        if (!_currentRoles.equals(that._currentRoles))
            return false;
        if (!_addedRoles.equals(that._addedRoles))
            return false;
        return _removedRoles.equals(that._removedRoles);

    }

    @Override
    public int hashCode() {
        int result = _currentRoles.hashCode();
        result = 31 * result + _addedRoles.hashCode();
        result = 31 * result + _removedRoles.hashCode();
        return result;
    }
    
    @Override
    public String toString() {
        return "RolesChangeEvent{" +
                "sequence=" + _sequence +
                ", currentRoles=" + _currentRoles +
                ", addedRoles=" + _addedRoles +
                ", removedRoles=" + _removedRoles +
                '}';
    }

    private final Set<RoleDefinition> _currentRoles;
    private final Set<RoleDefinition> _addedRoles;
    private final Set<RoleDefinition> _removedRoles;
    private final long _sequence;
}
