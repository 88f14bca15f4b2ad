package com.belberen.moca.server.log;

import java.util.Locale;

import org.apache.log4j.Appender;
import org.apache.log4j.Level;

/**
 * The trace settings of one session: whether it traces, at which log level,
 * and to which appender. A thread that runs for the session binds it in
 * {@link MocaLogger#_localTraceState}.
 */
public class TraceState {

    public TraceState(String sessionId) {
        _sessionId = sessionId;
    }

    public String getSessionId() {
        return _sessionId;
    }

    public boolean isEnabled() {
        // A null level is the only marker for "off".
        return _level != null;
    }

    /**
     * @return the level traced at, or OFF when tracing is disabled
     */
    public Level getLogLevel() {
        return _level == null ? Level.OFF : _level;
    }

    /**
     * Sets the trace level: 0 disables tracing, any other value traces at DEBUG.
     */
    public void setLevel(int traceLevel) {
        // Any nonzero value, negatives included, traces at DEBUG.
        _level = traceLevel == 0 ? null : Level.DEBUG;
    }

    /**
     * Sets the trace level by name: empty, "0" or "none" disables tracing, a
     * log4j level name sets that level, any other value ("*", trace flags)
     * traces at DEBUG.
     */
    public void setLevel(String traceLevel) {
        // Null counts as empty. Uppercasing in the root locale keeps level names matching whatever
        // the default locale is.
        String level = traceLevel == null ? "" : traceLevel.trim().toUpperCase(Locale.ROOT);
        if (level.isEmpty() || level.equals("0") || level.equals("NONE")) {
            _level = null;
        }
        else {
            // An unknown name falls back to DEBUG, so "warn" gives WARN and "*" gives DEBUG. "OFF"
            // gives Level.OFF, which is not null, so isEnabled then reports true.
            _level = Level.toLevel(level, Level.DEBUG);
        }
    }

    /**
     * @return whether the logger is kept out of this trace; no logger filters
     *         are configured per session, so none is
     */
    public boolean loggerFiltered(String loggerName) {
        return false;
    }

    /**
     * @return the filter decision for the logger; the default, as no logger
     *         filters are configured per session
     */
    public int loggerFiltered(String loggerName, int defaultValue) {
        return defaultValue;
    }

    public Appender getAppender() {
        return _appender;
    }

    public void setAppender(Appender appender) {
        _appender = appender;
    }

    /**
     * Stops tracing and closes the appender.
     */
    public void closeLogging() {
        // The level is cleared before the appender closes, so a thread that checks isEnabled
        // afterwards does not write to it.
        _level = null;
        if (_appender != null) {
            _appender.close();
            _appender = null;
        }
    }

    private final String _sessionId;
    /**
     * Volatile because the settings are changed and read from different threads running for the
     * session.
     */
    private volatile Level _level;
    private volatile Appender _appender;
}
