/*
 * Pairs a system context with a server context for one health check run; the MOCA context is read
 * from the server context on each call, so it throws NullPointerException when the server context
 * is null.
 */
package com.belberen.moca.mad.health;

import com.belberen.mad.health.BaseHealthCheckContext;
import com.belberen.moca.MocaContext;
import com.belberen.moca.server.exec.ServerContext;
import com.belberen.moca.server.exec.SystemContext;

public class MocaHealthCheckContext extends BaseHealthCheckContext {
    private final SystemContext _globalContext;
    private final ServerContext _serverContext;
    
    public MocaHealthCheckContext(SystemContext globalContext, ServerContext ctx) {
        _globalContext = globalContext;
        _serverContext = ctx;
    }
    
    public MocaContext getMocaContext() {
        return _serverContext.getComponentContext();
    }

    public SystemContext getGlobalContext() {
        return _globalContext;
    }
    
    /**
     * Protected access keeps this to the package and subclasses; the MOCA-based health check
     * installs this context as current and closes it afterward.
     */
    protected ServerContext getServerContext() {
        return _serverContext;
    }
}
