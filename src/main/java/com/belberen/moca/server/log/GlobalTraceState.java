package com.belberen.moca.server.log;

/**
 * The state of the server-wide ("global") trace: whether it is on, and which
 * loggers it filters. The global trace facility is not switched on in this
 * server, and it has no logger filters.
 */
public class GlobalTraceState {

    public static boolean isEnabled() {
        // Always false, so callers never enter global tracing.
        return false;
    }

    /**
     * @return the decision for the logger: always the default, as no logger
     *         filters are configured for the global trace
     */
    public static int loggerFiltered(String loggerName, int defaultValue) {
        // Returns the caller's default unchanged for every logger name.
        return defaultValue;
    }
}
