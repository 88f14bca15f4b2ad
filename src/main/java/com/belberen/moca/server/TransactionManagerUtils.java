package com.belberen.moca.server;

import javax.transaction.TransactionManager;

import org.infinispan.transaction.tm.DummyTransactionManager;

/**
 * The JTA transaction manager of the server, in which the Infinispan caches (and Hibernate's
 * cache regions) take part. The server's database work has its own transactions (the server
 * context's); this is a local, in-memory JTA manager for the caches: Infinispan's own.
 */
public class TransactionManagerUtils {

    public static TransactionManager getManager() {
        // Every caller gets the same shared instance, so all caches take part in one manager.
        return DummyTransactionManager.getInstance();
    }
}
