/*
 * Sets up a daemon context and puts entries into two named Infinispan caches of the global cache
 * manager. It then runs clear caches through that context and expects both caches to be empty. The
 * context is closed whatever the outcome.
 */
package com.belberen.moca.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belberen.moca.cache.infinispan.InfinispanCacheProvider;
import com.belberen.moca.server.ServerUtils;
import com.belberen.moca.server.exec.ServerContext;

import java.util.Arrays;
import java.util.Collections;

import org.infinispan.Cache;
import org.infinispan.manager.EmbeddedCacheManager;
import org.junit.Test;

/**
 * The named caches of the shipped configuration, emptied by the command "clear caches".
 */
public class CacheManagerTest {

    @Test
    public void clearCachesEmptiesTheNamedCaches() throws Exception {
        // the permissions cache loads through a command: the thread needs a context
        ServerContext context = ServerUtils.setupDaemonContext("CACHES", true, true);
        EmbeddedCacheManager manager = InfinispanCacheProvider
            .getInfinispanCacheManager(ServerUtils.globalContext());
        // containsAll fails before any entry is written if the configuration lacks either cache.
        assertTrue(manager.getCacheNames().containsAll(
            Arrays.asList("ws-permissions-cache", "moca-sessions")));
        Cache<String, Object> sessions = manager.getCache("moca-sessions");
        sessions.put("s1", "one");
        sessions.put("s2", "two");
        Cache<String, Object> permissions = manager.getCache("ws-permissions-cache");
        permissions.put("USER", Collections.singleton("optA"));

        try {
            // The command runs in the daemon context set up above, which is closed in the finally
            // block even when an assertion fails.
            context.getComponentContext().executeCommand("clear caches");
            assertEquals(0, sessions.size());
            assertEquals(0, permissions.size());
        }
        finally {
            context.close();
        }
    }
}
