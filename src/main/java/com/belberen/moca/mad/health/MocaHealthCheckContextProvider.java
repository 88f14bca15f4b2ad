/*
 * Builds the context a health check runs in: a MOCA-based check gets a new server context tied to
 * a fresh local health-check session, and any other check gets a context holding two nulls.
 */
package com.belberen.moca.mad.health;

import com.belberen.mad.health.HealthCheck;
import com.belberen.mad.health.HealthCheckContextProvider;
import com.belberen.moca.server.ServerContextFactory;
import com.belberen.moca.server.ServerUtils;
import com.belberen.moca.server.exec.LocalSessionContext;
import com.belberen.moca.server.exec.RequestContext;
import com.belberen.moca.server.exec.ServerContext;
import com.belberen.moca.server.exec.SessionContext;
import com.belberen.moca.server.exec.SessionType;

/**
 * Provides a moca context to use for a health check
 * 
 */
public class MocaHealthCheckContextProvider implements HealthCheckContextProvider<MocaHealthCheckContext> {
    @Override
    @SuppressWarnings("resource")
    public MocaHealthCheckContext provide(HealthCheck check) {
        if (check instanceof MocaBasedHealthCheck) {
            ServerContextFactory factory = ServerUtils.globalAttribute(ServerContextFactory.class);
            
            RequestContext requestContext = new RequestContext();
            // The ID is "HC-" plus the hex identity hash of the new request context, so a hash of
            // 255 gives "HC-ff"; identity hashes need not be unique, so IDs can repeat.
            String sessionId = "HC-" + Integer.toHexString(System.identityHashCode(requestContext));
            SessionContext sessionContext = new LocalSessionContext(sessionId, SessionType.HEALTH_CHECK);
            // This context is left open here; the MOCA-based check closes it in its finally block
            // after running.
            ServerContext hcContext = factory.newContext(requestContext, sessionContext);
            
            return new MocaHealthCheckContext(ServerUtils.globalContext(), hcContext);
        }
        else {
            return new MocaHealthCheckContext(null, null);
        }
    }
}
