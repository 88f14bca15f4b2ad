/*
 * Keeps a registry of context-aware interceptors that can be changed from several threads. For a
 * given MocaContext it builds a DelegatingMocaInterceptor from a snapshot of the registry.
 */
package com.belberen.moca.db.hibernate;

import com.google.common.collect.Lists;
import com.belberen.moca.MocaContext;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class DelegatingMocaInterceptorFactory {
    public void registerInterceptor(MocaContextAwareInterceptor interceptor) {
        this._interceptors.add(interceptor);
    }
    
    void unregisterInterceptor(MocaContextAwareInterceptor interceptor) {
        this._interceptors.remove(interceptor);
    }
    
    public DelegatingMocaInterceptor newInstance(MocaContext context) {
        // The copy means interceptors registered or removed later do not affect instances already
        // created.
        return new DelegatingMocaInterceptor(context, Lists.newArrayList(this._interceptors));
    }

    private final List<MocaContextAwareInterceptor> _interceptors = new CopyOnWriteArrayList<>();
}
