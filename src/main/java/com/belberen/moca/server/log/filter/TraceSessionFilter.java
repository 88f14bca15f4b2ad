package com.belberen.moca.server.log.filter;

import com.belberen.moca.server.log.MocaLogger;
import com.belberen.moca.server.log.TraceState;

import org.apache.log4j.Level;
import org.apache.log4j.spi.Filter;
import org.apache.log4j.spi.LoggingEvent;

/**
 * A log4j filter extension to create [TraceState per instance/session]
 * for loaded MOCA instances. This depends on <code>MocaLogger</code>
 * being in place otherwise this can never function properly.
 */
public class TraceSessionFilter extends Filter {

    /**
     * Default value to return for trace per session false <code>Filter.ACCEPT</code>
     * or <code>Filter.DENY</code>   
     */
    final int _defaultValue;

    public TraceSessionFilter(int defaultState) {
        this._defaultValue = defaultState;
    }

    @Override
    public int decide(LoggingEvent loggingEvent) {
        // The trace state comes from a thread local, so the decision depends on the logging
        // thread, not on the event.
        Object traceState = MocaLogger._localTraceState.get();

        // INFO and above are accepted only when a TraceState is bound; with no state every level
        // gets _defaultValue.
        if (traceState != null && traceState instanceof TraceState) {
            // We don't want 'info' messages and higher to be filtered
            Level level = loggingEvent.getLevel();
            if (level.isGreaterOrEqual(Level.INFO)) {
                return ACCEPT;
            }
            TraceState state = (TraceState) traceState;
            // Events below the session's level, or with tracing disabled, fall through to
            // _defaultValue. Qualifying events get NEUTRAL unless the session's logger filter list
            // says otherwise.
            if (state.isEnabled() && loggingEvent.getLevel().isGreaterOrEqual(state.getLogLevel())) {
                return state.loggerFiltered(loggingEvent.getLoggerName(), Filter.NEUTRAL);
            }
        }
        return this._defaultValue;
    }
}
