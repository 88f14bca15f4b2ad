/*
 * Persistent role entity mapped to the role_definition table whose identity is the role ID string
 * alone. Equality, hash, ordering and string form all derive from that one field.
 */
package com.belberen.moca.cluster;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Defines the roles a node can run tasks for.
 */
@Entity
@Table(name = "role_definition")
public class RoleDefinition implements Serializable, Comparable<RoleDefinition> {
    
    /**
     * Default constructor for Hibernate
     */
    public RoleDefinition() {
        
    }
    
    public RoleDefinition(String roleId) {
        this._roleId = roleId;
    }
    
    @Id
    @Column (name="role_id")
    public String getRoleId() {
        return _roleId;
    }
    
    public void setRoleId(String roleId) {
        this._roleId = roleId;
    }
    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // A null ID hashes to 0, consistent with equals treating two null IDs as equal.
        result = prime * result + ((_roleId == null) ? 0 : _roleId.hashCode());
        return result;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class comparison, so an instance of a subclass never equals a base instance even
        // with the same ID.
        if (getClass() != obj.getClass()) // Strictly equal typed
            return false;
        
        RoleDefinition other = (RoleDefinition) obj;
        
        if (_roleId == null) {
            if (other._roleId != null)
                return false;
        }
        else if (!_roleId.equals(other._roleId))
            return false;
        
        return true;
    }
    
    @Override
    public String toString() {
        return _roleId;
    }
    
    private static final long serialVersionUID = -8100252299625568643L;

    private String _roleId;
    
    /**
     * Shared constant whose role ID is the empty string.
     */
    public static final RoleDefinition EMPTY_ROLE_DEFINITION = new RoleDefinition("");

    /**
     * Orders by role ID; both IDs must be non-null, or String.compareTo throws a
     * NullPointerException.
     */
    @Override
    public int compareTo(RoleDefinition o) {
        return _roleId.compareTo(o._roleId);
    }
    
}
