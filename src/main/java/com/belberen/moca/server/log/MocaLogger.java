package com.belberen.moca.server.log;

import com.belberen.moca.server.ServerUtils;
import com.belberen.moca.server.exec.ServerContext;
import com.belberen.moca.server.exec.StackLevel;

import org.apache.log4j.Category;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.Priority;
import org.apache.log4j.helpers.LogLog;

/**
 * Specialized logger for TRACE features, allows filtering based on threads
 * 
 *
 */
public class MocaLogger extends Logger {

    /**
     * Construct a new Moca logger
     * @param name
     */
    protected MocaLogger(final String name) {
        super(name);
    }

    /**
     * Default constructor that builds the root logger
     */
    MocaLogger() {
        super("root");
        // The root starts at WARN, and setLevel below stops it from ever being set to null.
        this.level = Level.WARN;
        isRoot = true;
    }
    
    /**
     * Set the priority of this Category. Null indicates that the priority of 
     * this category is inherited from the ancestors. A null level is
     * rejected for the root logger.
     *
     * @param level The priority to set for this category.
     */
    @Override
    public final void setLevel(final Level level) {
        // A null level on the root would leave getEffectiveLevel with no ancestor to inherit from.
        if (level == null && isRoot) {
            // This would occur if someone was explicitly
            // trying to set the root to null
            LogLog.error("You have tried to set a null level to root.",
                         new Throwable());
        } else {
            this.level = level;
        }
    }

    @Override
    public Level getEffectiveLevel() {
        if (level != null) {
            return level;
        }
        // Only non-root loggers reach this point with a null level, so the loop finds the root's
        // level at the latest.
        Level parentLevel = null;
        for (Category c = getParent(); c != null; c=c.getParent()) {
            parentLevel = c.getLevel();
            if (parentLevel != null) {
                break;
            }
        }
        // Check our local thread for trace data, if it exists then lower our log
        // level to use the trace level, assuming it doesn't violate the
        // parents level
        TraceState state = getTraceState();
        if (state != null) {
            Level traceLevel = state.getLogLevel();
            // The trace level is used only when it is more detailed than the inherited level and
            // this logger is not filtered out by the trace.
            if (traceLevel.toInt() < parentLevel.toInt()
                        && !state.loggerFiltered(getName())) {
                // Must be a more detailed level, use it
                return traceLevel;
            }
            else {
                // Went higher then the parent? Use the parent
                return parentLevel;
            }
        }
        else {
            // No trace? Use the parent
            return parentLevel;
        }
    }
    
    @Override
    protected void forcedLog(final String fqcn, final Priority level,
            final Object message, final Throwable t) {
        String stackLevel = null;

        TraceState state = getTraceState();
        if (state != null) {
            // The stack level is looked up only for traced threads, and the server context may be
            // absent, for example on threads outside request handling.
            ServerContext context = ServerUtils.getCurrentContextNullable();
            if (context != null) {
                StackLevel mocaStackLevel = context.getStackLevel();
                if (mocaStackLevel != null) {
                    stackLevel = mocaStackLevel.toString();
                }
            }
        }

        // Always a MocaLoggingEvent, so the session and stack converters and SessionTraceAppender
        // can reach the trace state.
        callAppenders(new MocaLoggingEvent(fqcn, this, level, message, t,
                state, stackLevel));
    }

    /**
     * Retrieves the trace state from {@link #_localTraceState}.
     * @return The trace state
     */
    private TraceState getTraceState() {
        return _localTraceState.get(); 
    }
    
    @Override
    public String toString() {
        return "name = " + name + ", level = " + level;
    }
    
    /*
     * Needed so that we don't just use the root. We want a hard check 
     * against it.
     */
    private boolean isRoot = false;
    
    /**
     * Trace state of the current thread, inherited by child threads.
     */
    public static final ThreadLocal<TraceState> _localTraceState = new InheritableThreadLocal<TraceState>();
}
