package com.belberen.moca.components.base;

import com.belberen.moca.cluster.ClusterUtils;
import com.belberen.moca.cluster.RpcClusterAdministration;
import com.belberen.moca.servlet.authorization.MocaWebAuthorization;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class to manage cache for web service permissions.  This will determine
 * whether to clear it locally or clustered and handle methods as appropriate.
 *
 */
public class PermissionsCacheService {
    
    /**
     * Invalidates the web service permissions across the cluster, or locally for the given user
     * when clustering is disabled.
     */
    public void invalidatePermissions(String usrId, String athTyp) {
        // With clustering on, every node invalidates all permissions and the user and type
        // arguments are ignored.
        if (ClusterUtils.isClusteringEnabled()) {
            RpcClusterAdministration rpcAdmin = ClusterUtils.getRpcAdmin();
            rpcAdmin.invalidateWebServicePermissions();
        } else {
            PermissionsCacheService.invalidateLocal(usrId, athTyp);
        }
    }

    /**
     * Clear all local caches.
     */
    public static void invalidateAllLocal() {
        MocaWebAuthorization auth = MocaWebAuthorization.getInstance();
        
        _logger.debug("Clearing ws cache for all entries.");
        auth.invalidateAll();
    }

    /**
     * Invalidates the cache entry for the given user. If no user is passed then we will clear out all of the cache
     * entries
     */
    public static void invalidateLocal(String usrId, String athTyp) {
        MocaWebAuthorization auth = MocaWebAuthorization.getInstance();
        
        // A missing user, or the type "R", clears the whole cache rather than one entry.
        if ((usrId == null || usrId.isEmpty()) || 
                (athTyp != null && (athTyp.equals("R")))) {
            _logger.debug("Clearing ws cache for all entries.");
            auth.invalidateAll();
        } else {
            _logger.debug("Clearing ws cache for user: " + usrId);
            auth.invalidateCacheEntry(usrId);
        }
    }

    /**
     * Logs under the authorization class's logger, so its log level settings control these
     * messages.
     */
    private final static Logger _logger = LogManager
            .getLogger(MocaWebAuthorization.class);
}
