package com.belberen.moca.cluster.ng;

import com.belberen.moca.cluster.ng.dao.NodeDefinition;

/**
 * This provides access to local instance specific data. This would be implementations
 * such as {@link RoleContextAwareNodeProvider}.
 */
public interface NodeProvider {

    /**
     * Get the {@link NodeDefinition} that represents the current node in the cluster.
     *
     * <em>Note: The {@link NodeDefinition} returned must be a different instance
     * when in a role context versus not in a role context</em>
     *
     * @return The current {@link NodeDefinition} representing the node in this 
     * context
     * @throws IllegalStateException When nodes definition is not set.
     */
    public NodeDefinition getLocalNodeDefinition() throws IllegalStateException;
}
