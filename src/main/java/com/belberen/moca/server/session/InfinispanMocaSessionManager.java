/*
 * Stores tracked sessions as SessionData in an Infinispan cache looked up by name, giving the base
 * manager the storage that validate and close work against. A tracked ID passes validation only
 * while its key is in the cache, and each read of a session writes back a new instance with the
 * current access time.
 */
package com.belberen.moca.server.session;

import com.belberen.moca.cache.infinispan.InfinispanCacheProvider;
import com.belberen.moca.server.ServerUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.infinispan.Cache;

/**
 * Keeps tracked sessions in a named cache of the server's Infinispan cache
 * manager (replicated when the server is clustered).
 */
public class InfinispanMocaSessionManager extends BaseMocaSessionManager {

    public InfinispanMocaSessionManager(String myDomain, String[] trustedDomains, String cacheName,
            int remoteWindowSecs, boolean allowLegacySessions, String salt) {
        super(myDomain, trustedDomains, remoteWindowSecs, allowLegacySessions, salt);
        _cacheName = cacheName;
    }

    /**
     * Reading a session refreshes its last-accessed time.
     */
    @Override
    public SessionData getSessionData(String sessionId) {
        SessionData data = getCache().get(sessionId);
        if (data == null) {
            return null;
        }
        // SessionData has no setters, so the access time changes by building a new instance and
        // putting it back under the same key.
        data = new SessionData(data.getUserId(), data.getRole(), sessionId, data.getCreatedDate(),
            data.getEnvironment(), new Date());
        getCache().put(sessionId, data);
        return data;
    }

    @Override
    public List<SessionData> getAllSessionData() {
        // The values are copied into a new list, so later cache changes do not alter the returned
        // list.
        return new ArrayList<SessionData>(getCache().values());
    }

    @Override
    protected boolean checkSession(String sessionId) {
        return getCache().containsKey(sessionId);
    }

    @Override
    protected void saveSession(String sessionId, SessionData data) {
        getCache().put(sessionId, data);
    }

    @Override
    protected void removeSession(String sessionId) {
        getCache().remove(sessionId);
    }

    /**
     * The cache is looked up through the global context's cache manager on each call rather than
     * kept in a field.
     */
    private Cache<String, SessionData> getCache() {
        return InfinispanCacheProvider.getInfinispanCacheManager(ServerUtils.globalContext())
            .getCache(_cacheName);
    }

    private final String _cacheName;
}
