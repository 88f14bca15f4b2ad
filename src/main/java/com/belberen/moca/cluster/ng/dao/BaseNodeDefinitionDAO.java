/*
 * Gives node-definition DAOs a base in which every NodeDefinitionDAO operation throws a
 * RuntimeException, so a subclass overrides only the operations it supports and any other call
 * fails at run time.
 */
package com.belberen.moca.cluster.ng.dao;

import com.belberen.moca.cluster.dao.NodeDefinitionDAO;

import java.util.Collection;

public abstract class BaseNodeDefinitionDAO implements NodeDefinitionDAO {
    
    public static final String MOCA_NODE_ID = "moca_node_id";

    @Override
    public Collection<NodeDefinition> getNodes() {
        throw getUnimplementedException();
    }

    @Override
    public NodeDefinition getNode(Integer id) {
        throw getUnimplementedException();
    }

    @Override
    public Integer assignIdAndSave(NodeDefinition node) {
        throw getUnimplementedException();
    }

    @Override
    public void update(NodeDefinition node) {
        throw getUnimplementedException();
    }

    @Override
    public void delete(Integer id) {
        throw getUnimplementedException();
    }
    
    /**
     * Builds a new exception on each call, so its stack trace shows the operation that was
     * invoked.
     */
    private RuntimeException getUnimplementedException() {
        return new RuntimeException("Unimplmented!");
    }
}
