/*
 * Supplies the definition of the node this process runs as.
 */
package com.belberen.moca.cluster.ng.config;

import com.belberen.moca.cluster.ng.dao.NodeDefinition;

public interface LocalNodeCreator {
    
    NodeDefinition getLocalNodeDefinition();

}
