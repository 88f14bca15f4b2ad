package com.belberen.moca.server.log;

import org.apache.log4j.Category;
import org.apache.log4j.Priority;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Same as LoggingEvent only passes extra around the Moca session ID 
 * 
 *
 */
public class MocaLoggingEvent extends LoggingEvent {
	private static final long serialVersionUID = -1292138612363456730L;

	/**
	 * Creates a logging event with output stack level information.
	 * 
	 * @param fqnOfCategoryClass The fully qualified name of the category class.
	 * @param logger The logger associated with this event.
	 * @param level The level of this logging event.
	 * @param message The message.
	 * @param throwable Throwable exception instance that goes along with this
	 *            event.
	 * @param state The current trace state, may be null
	 * @param stackLevel The string representation of the current Moca stack
	 *            level
	 */
    public MocaLoggingEvent(String fqnOfCategoryClass, Category logger,
            Priority level, Object message, Throwable throwable,
            TraceState state, String stackLevel) {
        super(fqnOfCategoryClass, logger, level, message, throwable);
        // The session id is copied out now so that it survives serialization, unlike the transient
        // state.
        _state = state;
        if (_state != null) {
            _sessionId = _state.getSessionId();
        }
        else {
            _sessionId = null;
        }
        _stackLevel = stackLevel;
    }
    
    /**
     * Returns the associated trace state
     * @return The state, may be null.
     */
    public TraceState getTraceState() {
        return _state;
    }
    
    /**
     * @return the stack level
     */
    public String getStackLevel() {
        return _stackLevel;
    }
    
    /**
     * @return The current session, useful for Moca appenders 
     */
    public String getSession() {
        return _sessionId;
    }
    
    /**
     * Transient, so after deserialization this is null and getTraceState returns null.
     */
    protected final transient TraceState _state;
    /**
     * Null when the thread had no trace state or no server context when the event was made.
     */
    protected final String _stackLevel;
    protected final String _sessionId;
}
