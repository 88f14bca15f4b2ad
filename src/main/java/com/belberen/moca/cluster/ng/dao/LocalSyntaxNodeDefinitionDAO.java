/*
 * Stores cluster node definitions as rows of the moca_node table, using SQL run in the current
 * context. Listing is scoped by a cluster name fixed at construction. New ids come from a named
 * database sequence. Inserts, updates and deletes each commit immediately, while reads map rows
 * back through one shared row-to-definition conversion. A NotFoundException means an empty result:
 * an empty set when listing and null for a single lookup. Other database errors are rethrown
 * unchecked.
 */
package com.belberen.moca.cluster.ng.dao;

import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaRuntimeException;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.cluster.dao.NodeDefinitionDAO;
import com.belberen.moca.server.ServerUtils;
import com.belberen.moca.util.MocaUtils;

import java.util.Collection;
import java.util.TreeSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.util.StringUtils;

/**
 * Node definition DAO which persists the node definitions in the database using
 * the local SQL syntax of the application.
 * 
 */
public class LocalSyntaxNodeDefinitionDAO implements NodeDefinitionDAO {

    public static final String MOCA_NODE_ID = "moca_node_id";

    public LocalSyntaxNodeDefinitionDAO(final String clusterName,
            final String nodeIdSequence) {
        _clusterName = clusterName;
        _nodeIdSequence = nodeIdSequence;
    }

    @Override
    public Collection<NodeDefinition> getNodes() {
        try {
            return selectAllNodes();
        }
        catch (final NotFoundException e) {
            // Returning a TreeSet keeps an empty result the same collection type as a filled one,
            // which is ordered by node id.
            return new TreeSet<NodeDefinition>();
        }
    }

    
    @Override
    public NodeDefinition getNode(final Integer nodeId) {
        NodeDefinition nd;
        try {
            // Looks up by id alone, across all cluster names, and converts only the first row.
            MocaResults res = MocaUtils.currentContext().executeSQL(String.format("select * from moca_node where node_id = '%d'", nodeId));
            res.next();
            nd = createNodeDefinition(res);
        }
        catch (NotFoundException e) {
            nd = null;
        } catch (MocaException e) {
            _logger.error("Could not get node.", e);
            throw new MocaRuntimeException(e);
        }
        return nd;
    }

    @Override
    public Integer assignIdAndSave (final NodeDefinition node) {
        try {            
            Integer nodeId = Integer.parseInt(ServerUtils.getCurrentContext().getNextSequenceValue(_nodeIdSequence));
            // The id is set on the node before the insert, so the caller's object carries it as
            // well as receiving it as the return value.
            node.setId(nodeId);

            // A present role string is wrapped in single quotes, so "a,b" becomes 'a,b'. A null
            // role string is concatenated as the word null, which the SQL reads as NULL.
            final String include = node.getIncludeRolesString() == null ? null : StringUtils.quote(node.getIncludeRolesString());
            final String exclude = node.getExcludeRolesString() == null ? null : StringUtils.quote(node.getExcludeRolesString());
            // The node id and role values are concatenated directly. The four %s placeholders are
            // then filled by String.format in order: name, role manager, cluster name, URL.
            String cmd = "insert into moca_node " +
            		"(node_id, " +
            		"node_name, " +
            		"role_manager, " +
            		"cluster_name, " +
            		"url,  " +
            		"roles, " +
            		"exclude_roles" +
            		") " +
            		"values (" +
             nodeId + ", " +
             "'%s', " +
             "'%s', " +
             "'%s', " +
             "'%s', " +
             include + ", " +
             exclude + " " +
            ")";
            final MocaContext moca = MocaUtils.currentContext();
            
            moca.executeSQL(String.format(cmd,
                    node.getNodeName(),
                    node.getRoleManager().toString(),
                    _clusterName,
                    node.getUrl().toString()));
            // Commits the current context immediately, including any other work already pending in
            // it.
            moca.commit();
            
            return nodeId;
        }
        catch (final MocaException e) {
            _logger.error("Could not create node.", e);
            throw new MocaRuntimeException(e);
        }
    }

    @Override
    public void update(final NodeDefinition node) {
        final String include = node.getIncludeRolesString() == null ? null : StringUtils.quote(node.getIncludeRolesString());
        final String exclude = node.getExcludeRolesString() == null ? null : StringUtils.quote(node.getExcludeRolesString());
        // Matches the row by the node's sequence id and rewrites cluster_name to this DAO's
        // cluster name. Roles are quoted or written as NULL, as on insert.
        final String cmd = "update moca_node " +
                "set " +
                "node_name = '%s', " +
                "role_manager = '%s', " +
                "cluster_name = '%s',  " +
                "url= '%s', " +
                "roles = " + include + ", " +
                "exclude_roles = " + exclude + " " +
                "where node_id = " + node.getSequence() + 
                "";
        try {
            final MocaContext moca = MocaUtils.currentContext();
            
            moca.executeSQL(String.format(cmd,
                    node.getNodeName(),
                    node.getRoleManager().toString(),
                    _clusterName,
                    node.getUrl().toString()));
            moca.commit();
        }
        catch (final MocaException e) {
            _logger.error("Could not update node.", e);
            throw new MocaRuntimeException(e);
        }        
    }
    
    @Override
    public void delete(final Integer nodeId) {
        // Removes by id alone, regardless of cluster name, and commits immediately.
        final String cmd = "delete from moca_node where node_id = " + nodeId; 
        
        try {
            final MocaContext moca = MocaUtils.currentContext();
            
            moca.executeSQL(cmd);
            moca.commit();
        }
        catch (final MocaException e) {
            throw new MocaRuntimeException(e);
        }       
    }
       
    
    private NodeDefinition createNodeDefinition(MocaResults res) {
        // Passes the role manager and role columns as text, so NodeDefinition parses them the same
        // way it parses configuration values.
        NodeDefinition nd = new NodeDefinition(res.getInt("node_id"), res.getString("node_name"), res.getString("url"), res.getString("role_manager"), res.getString("roles"), res.getString("exclude_roles"));
        return nd;
    }

    private Collection<NodeDefinition> selectAllNodes()
            throws NotFoundException {
        final Collection<NodeDefinition> nodes = new TreeSet<NodeDefinition>();
        try {
            MocaResults res = MocaUtils.currentContext().executeSQL(String.format("select * from moca_node where cluster_name = '%s'", _clusterName));            
            // Advances with next() once per counted row, converting each row after moving to it.
            for (int i=0; i<res.getRowCount(); i++) {
                res.next();
                nodes.add(createNodeDefinition(res));
            }
        }
        catch (MocaException e) {
            // NotFoundException is passed through as a checked exception so getNodes can turn it
            // into an empty set. Other errors become unchecked.
            if (e instanceof NotFoundException) {
                throw (NotFoundException) e;
            }
            throw new MocaRuntimeException(e);
        }
        return nodes;
    }
    
    private final String _clusterName;
    
    private static final Logger _logger = LogManager.getLogger(LocalSyntaxNodeDefinitionDAO.class);
    /**
     * Name of the database sequence that supplies new node ids.
     */
    private final String _nodeIdSequence;
}
