package com.belberen.moca.mad.health;

import com.belberen.mad.autoprobe.health.AnnotatedHealthCheck;
import com.belberen.mad.health.HealthCheckContext;
import com.belberen.mad.health.HealthCheckResult;
import com.belberen.moca.MocaException;
import com.belberen.moca.server.ServerUtils;
import com.belberen.moca.server.exec.ServerContext;
import com.belberen.moca.util.MocaUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A health check that is Moca based. These health checks are able to get at
 * MOCA resources and run MOCA command through a MOCA session context.
 * 
 */
public abstract class MocaBasedHealthCheck extends AnnotatedHealthCheck {

    private static final Logger _logger = LogManager.getLogger();

    @Override
    public HealthCheckResult runCheck(HealthCheckContext healthCheckContext) {
        // Any other context type lacks the server context this check needs, so it reports
        // unhealthy instead of throwing.
        if (!(healthCheckContext instanceof MocaHealthCheckContext)) {
            _logger
                    .error("The health check system is not properly configured.");
            return HealthCheckResult
                    .unhealthy("The health check system is not properly configured or "
                            + "this health check extends the wrong class.");
        }
        // Saved so the calling thread's context can be put back once the check finishes.
        ServerContext oldCtx = ServerUtils.getCurrentContextNullable();
        ServerContext newContext = ((MocaHealthCheckContext) healthCheckContext)
                .getServerContext();
        // Makes the health check's own context current so MOCA calls inside the check run against
        // it.
        ServerUtils.setCurrentContext(newContext);

        try {
            return this.runCheck((MocaHealthCheckContext) healthCheckContext);
        } catch (Exception e) {
            _logger.warn("Health check [" + this.getId()
                    + "] threw an exception.", e);
            return HealthCheckResult
                    .unhealthy("Health check ["
                            + this.getId()
                            + "] threw an exception. See the log for more details.");
        } finally {
            // Rolls back any work the check did; a rollback failure is only logged so the cleanup
            // below still runs.
            try {
                MocaUtils.currentContext().rollback();
            } catch (MocaException e) {
                _logger.warn(
                        "Failed to rollback after health check run.", e);
            }
            
            // The context is created per check by the provider, so it is closed here after each
            // run.
            newContext.close();
            
            // Cleared first so that, when there was no earlier context, none is left current on
            // this thread.
            ServerUtils.removeCurrentContext();
            
            // Restore whatever context was current before the check ran
            if (oldCtx != null) {
                ServerUtils.setCurrentContext(oldCtx);
            }
        }
    }

    /**
     * This method should run this health check
     * 
     * @param healthCheckContext the moca health check context
     * @return the result of this health check
     */
    public abstract HealthCheckResult runCheck(
            MocaHealthCheckContext healthCheckContext) throws MocaException;

}
