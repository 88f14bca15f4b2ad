package com.belberen.moca.server.log.filter;

import com.belberen.moca.server.log.GlobalTraceState;
import com.belberen.moca.server.log.MocaLoggingEvent;
import com.belberen.moca.server.log.TraceState;

import org.apache.log4j.Level;
import org.apache.log4j.spi.Filter;
import org.apache.log4j.spi.LoggingEvent;

/**
 * This filters any entries not set by the 'global trace facility'
 */
public class GlobalTraceFilter extends Filter {

    public GlobalTraceFilter() {
    }
    
    public GlobalTraceFilter(boolean checkEnabled) {
        this._checkEnabled = checkEnabled;
    }

    @Override
    public int decide(LoggingEvent loggingEvent) {
        // Only checked when the filter was built with checkEnabled; the no-argument constructor
        // never consults GlobalTraceState.isEnabled().
        if (_checkEnabled && !GlobalTraceState.isEnabled()) {
            // check if the global logging is disabled, deny instantly
            return DENY;
        }
        
        // Events that carry a trace state with its own appender are routed to that trace, so the
        // global trace denies them here.
        if (loggingEvent instanceof MocaLoggingEvent) {
            TraceState traceState = ((MocaLoggingEvent)loggingEvent).getTraceState();
            // events that carry a trace state with its own appender are
            // handled by that trace, not the global one
            if (traceState != null && traceState.getAppender() != null) {
                return DENY;
            }
        }
        
        // If the level is greater or equal to INFO we just want to let them through.
        Level level = loggingEvent.getLevel();
        if (level.isGreaterOrEqual(Level.INFO)) {
            return ACCEPT;
        }
        // Below INFO, loggers outside the com.belberen prefix are accepted without consulting
        // the per-logger filter list.
        if (!loggingEvent.getLogger().getName().startsWith("com.belberen")) {
            return ACCEPT;
        }
        
        // DENY is the fallback when no configured logger prefix matches this logger name.
        return GlobalTraceState.loggerFiltered(loggingEvent.getLoggerName(), DENY);
    }
    
    private boolean _checkEnabled = false;

}
