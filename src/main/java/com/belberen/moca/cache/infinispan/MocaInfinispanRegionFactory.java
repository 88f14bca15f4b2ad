/*
 * Plugs MOCA into Hibernate's Infinispan cache region factory by overriding two factory hooks. The
 * cache manager is taken from InfinispanCacheProvider for the server's global context instead of
 * being built from the Hibernate properties. Transactions are looked up through
 * MocaTransactionManagerLookup.
 */
package com.belberen.moca.cache.infinispan;

import com.belberen.moca.server.ServerUtils;

import java.util.Properties;

import org.hibernate.cache.CacheException;
import org.hibernate.cache.infinispan.InfinispanRegionFactory;
import org.hibernate.cfg.Settings;
import org.infinispan.manager.EmbeddedCacheManager;
import org.infinispan.transaction.lookup.TransactionManagerLookup;

public class MocaInfinispanRegionFactory extends InfinispanRegionFactory {

    /** Auto-Generated Serial Version UID */
    private static final long serialVersionUID = -6687377364766314791L;

    @Override
    protected EmbeddedCacheManager createCacheManager(Properties properties) throws CacheException {
        // The properties argument is not used here.
        return InfinispanCacheProvider
                .getInfinispanCacheManager(ServerUtils.globalContext());
    }
    
    @Override
    protected TransactionManagerLookup createTransactionManagerLookup(Settings settings,
            Properties properties) {
        return new MocaTransactionManagerLookup();
    }

}
