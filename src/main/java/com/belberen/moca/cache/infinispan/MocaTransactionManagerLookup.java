/*
 * Hands Infinispan the transaction manager obtained from TransactionManagerUtils, used wherever
 * Infinispan needs one.
 */
package com.belberen.moca.cache.infinispan;

import com.belberen.moca.server.TransactionManagerUtils;

import javax.transaction.TransactionManager;

import org.infinispan.transaction.lookup.TransactionManagerLookup;

public class MocaTransactionManagerLookup implements TransactionManagerLookup {

    @Override
    public TransactionManager getTransactionManager() throws Exception {
        return TransactionManagerUtils.getManager();
    }

}
