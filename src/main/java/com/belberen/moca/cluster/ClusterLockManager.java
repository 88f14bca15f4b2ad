package com.belberen.moca.cluster;

import java.util.concurrent.locks.Lock;

/**
 * Service that provides {@link Lock}s used for cluster synchronization
 */
public interface ClusterLockManager {
    /**
     * Retrieves the lock that should be used to synchronize operations for the
     * given role.
     * 
     * @param role
     *            The role used to synchronize functions on
     * @return the lock that is used to synchronize operations for the role
     */
    public Lock getLock(RoleDefinition role);
}
