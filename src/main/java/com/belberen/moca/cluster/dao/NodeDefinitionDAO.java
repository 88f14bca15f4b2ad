package com.belberen.moca.cluster.dao;

import com.belberen.moca.cluster.ng.dao.NodeDefinition;

import java.util.Collection;

/**
 * Storage for node definitions keyed by an Integer ID, which assignIdAndSave generates.
 */
public interface NodeDefinitionDAO {

    Collection<NodeDefinition> getNodes();

    NodeDefinition getNode(Integer id);

    /**
     * Save the provided nodeDefinition, generate an ID for it and return the new ID.
     * @param nodeDefinition node definition to save
     * @return newly generated ID
     */
    Integer assignIdAndSave(NodeDefinition nodeDefinition);

    void update(NodeDefinition nodeDefinition);

    void delete(Integer id);
}
