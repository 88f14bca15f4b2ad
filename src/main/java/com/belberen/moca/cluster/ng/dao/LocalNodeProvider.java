/*
 * Resolves the local node once and caches it. It asks the creator for a fresh definition, then
 * either reuses the locally cached id if the database still holds that node, or reserves and
 * persists a new id. The work is committed in the current context on success and rolled back on
 * failure. The method is synchronized, so concurrent first calls run one at a time and later calls
 * see the cached node.
 */
package com.belberen.moca.cluster.ng.dao;

import com.belberen.moca.MocaException;
import com.belberen.moca.cluster.dao.NodeDefinitionDAO;
import com.belberen.moca.cluster.ng.NodeProvider;
import com.belberen.moca.cluster.ng.config.LocalNodeCreator;
import com.belberen.moca.server.ServerUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

public class LocalNodeProvider implements NodeProvider {

    @Override
    public synchronized NodeDefinition getLocalNodeDefinition() {
        RuntimeException exception = null;

        if (_localNode == null) {
            try {
                final NodeDefinition node = _nodeCreator.getLocalNodeDefinition();
                // A missing or unreadable id file yields -1, which forces the new-id branch.
                final Integer cachedId = _idCache.getId();
                // If the id is > -1 and we have it in the database update it.  Otherwise assign a new one
                if(cachedId >= 0 && _dao.getNode(cachedId) != null) {
                    _logger.info("Cached node ID: {}", cachedId);
                    node.setId(cachedId);
                    _dao.update(node);
                }
                else {
                    Integer newId = _dao.assignIdAndSave(node);
                    _logger.info("Assigned new node ID: {}", newId);
                    // Both null and -1 count as failing to reserve an id.
                    if (newId == null || newId == -1) {
                        throw new IllegalStateException("Unable to reserve node id.");
                    }
                    else if (!_idCache.saveId(newId)) {
                        throw new IllegalStateException ("Unable to save local node ID.");
                    }
                }
                // The node is cached only after success, so a failed attempt leaves the cache
                // empty and the next call retries.
                _localNode = node;
            }
            catch (final RuntimeException e)
            {
                _logger.error("Error getting local node definition", e);
                
                exception = e;
            }
            finally {
                try {
                    if (exception != null) {
                        ServerUtils.getCurrentContext().rollback();
                    }
                    else {
                        ServerUtils.getCurrentContext().commit();
                    }
                }
                catch (MocaException e) {
                    _logger.error("Unable to commit/rollback clustering setup transaction.", e);
                }
                finally {                
                    // The exception is rethrown from the inner finally, so it propagates even when
                    // commit or rollback itself fails.
                    if (exception != null) {
                        throw exception;
                    }
                }
            }
        }        

        return _localNode;
    }
    
    private volatile NodeDefinition _localNode = null;
    @Autowired
    protected NodeIdentifierService _idCache;
    @Autowired
    protected NodeDefinitionDAO _dao;
    @Autowired
    protected LocalNodeCreator _nodeCreator;
    private static final Logger _logger = LogManager.getLogger(LocalNodeProvider.class);
}
