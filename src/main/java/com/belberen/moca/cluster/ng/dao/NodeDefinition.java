/*
 * Holds one cluster member's id, name, instance URL, role manager and include/exclude roles. The
 * raw configuration strings are parsed once at construction, and the originals are kept for
 * persistence. Only the id can change afterwards, through the package-level setId used when an id
 * is assigned or restored. Ordering uses the id alone, while equality and hashing use both the id
 * and the URL.
 */
package com.belberen.moca.cluster.ng.dao;

import com.belberen.moca.cluster.RoleDefinition;
import com.belberen.moca.cluster.ng.config.RoleManager;
import com.belberen.moca.server.InstanceUrl;

import java.util.Collection;
import java.util.Collections;

/**
 * Information about a given cluster member.
 *
 */
public class NodeDefinition implements Comparable<NodeDefinition> {
    
    private static final long serialVersionUID = -4177353727281729841L;
    
    
    /**
     * Initialize a nodeDefinition from the given information
     */
    public NodeDefinition(final Integer nodeId, final String nodeName, final String url, final String roleManager,
            final String roles, final String excludeRoles) {
        super();
        this._nodeId = nodeId;
        this._nodeName = nodeName;
        // A null URL stays null rather than being parsed.
        if (url != null) {
            this._url = InstanceUrl.fromChars(url);
        }
        else {
            this._url = null;
        }
        
        this._includeRolesString = roles;
        this._excludeRolesString = excludeRoles;
        
        // Missing or unknown role manager text falls back to PREFERRED, and a null role string
        // yields an empty set, so these fields are never null.
        this._roleManager = NodeDefinitionUtils.getRoleManager(roleManager);
        this._includeRoles = NodeDefinitionUtils.getRolesFromConfig(roles);
        this._excludeRoles = NodeDefinitionUtils.getRolesFromConfig(excludeRoles);
    }

    
    /**
     * Get the nodes non-unique name
     */
    public String getNodeName() {
        return _nodeName;
    }
    
    /**
     * The type of role manager.
     */
    public RoleManager getRoleManager() {
        return _roleManager;
    }
    
    @Override
    public String toString() {
        return _nodeName + "(" + _url.toString() + ")";
    }

    public String toStringLong() {
        return new StringBuilder().append(_nodeName).append("{")
            .append("ID=").append(_nodeId)
            .append(", roleManager=").append(_roleManager)
            .append(", url=").append(_url)
            .append(", include=").append(_includeRoles)
            .append(", exclude=").append(_excludeRoles)
            .append('}').toString();
    }

    @Override
    public int compareTo(final NodeDefinition o) {
        // Compares by id only, so in the TreeSet collections two nodes with the same id count as
        // one. For example, two unassigned nodes both at -1 are treated as one.
        return _nodeId.compareTo(o._nodeId);
    }
    
    /**
     * The instance url of the node.
     */
    public InstanceUrl getUrl() {
        return _url;
    }
    
    public String getIncludeRolesString() {
        return _includeRolesString;
    }
    
    public String getExcludeRolesString() {
        return _excludeRolesString;
    }

    /**
     * Get the roles this node should include
     * @return the roles
     */
    public Collection<RoleDefinition> getIncludeRoles() {
        // Returns read-only views over sets that are built once in the constructor and never
        // replaced.
        return Collections.unmodifiableCollection(_includeRoles);
    }

    /**
     * Get the roles this node should exclude.
     * 
     * @return the roles
     */
    public Collection<RoleDefinition> getExcludeRoles() {
        return Collections.unmodifiableCollection(_excludeRoles);
    }

    /**
     * Get the unique id of this node instance.
     */
    public Integer getSequence() {
        return _nodeId;
    }

    /**
     * Package-private, so callers outside this package cannot change the id. The volatile field
     * makes a value set on one thread visible to others.
     */
    void setId(final Integer nodeId) {
        this._nodeId = nodeId;
    }

    /**
     * Get the name to display
     */
    public String getDisplayName() {
        // For example, the name "app1" with id 7 gives "app1-7".
        return _nodeName + "-" + _nodeId;
    }
    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The hash uses the same id and URL fields that equals compares, keeping the two
        // consistent.
        result = prime * result + ((_nodeId == null) ? 0 : _nodeId.hashCode());
        result = prime * result + ((_url == null) ? 0 : _url.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        NodeDefinition other = (NodeDefinition)obj;
        // Two nodes with null ids are equal without their URLs being compared.
        if (_nodeId == null) {
            if (other._nodeId != null) {
                return false;
            }
        }
        else if (!_nodeId.equals(other._nodeId)) {
            return false;
        } else if (!_url.equals(other.getUrl())) {
            return false;
        }
        return true;
    }



    private volatile Integer _nodeId;
    private final RoleManager _roleManager;
    private final InstanceUrl _url;
    
    private final Collection<RoleDefinition> _includeRoles;
    private final Collection<RoleDefinition> _excludeRoles;
    
    private final String _nodeName;
    private final String _includeRolesString;
    private final String _excludeRolesString;


}
