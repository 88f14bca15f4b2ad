/*
 * Holds a session in memory: its ID, its type, a trace state, and two concurrent maps, one for
 * attributes of any object and one for string variables. ConcurrentHashMap rejects null values, so
 * putting null removes the key instead of storing it. A name that has been removed reads back as
 * null in the same way as one never set.
 */
package com.belberen.moca.server.exec;

import com.belberen.moca.server.log.TraceState;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A session kept in this server's memory.
 */
public class LocalSessionContext implements SessionContext {

    public LocalSessionContext(String sessionId) {
        // A session created with only an ID is of type SERVER.
        this(sessionId, SessionType.SERVER);
    }

    public LocalSessionContext(String sessionId, SessionType type) {
        _sessionId = sessionId;
        _type = type;
        // The trace state is built from the session ID.
        _trace = new TraceState(sessionId);
    }

    @Override
    public String getSessionId() {
        return _sessionId;
    }

    @Override
    public SessionType getSessionType() {
        return _type;
    }

    @Override
    public Object getAttribute(String name) {
        return _attributes.get(name);
    }

    @Override
    public void putAttribute(String name, Object value) {
        // Storing null removes the name, so getAttribute returns null afterwards rather than the
        // map throwing.
        if (value == null) {
            _attributes.remove(name);
        }
        else {
            _attributes.put(name, value);
        }
    }

    @Override
    public void removeAttribute(String name) {
        _attributes.remove(name);
    }

    @Override
    public String getVariable(String name) {
        return _variables.get(name);
    }

    @Override
    public void putVariable(String name, String value) {
        // The same null rule applies to variables: putting null removes the variable.
        if (value == null) {
            _variables.remove(name);
        }
        else {
            _variables.put(name, value);
        }
    }

    @Override
    public void removeVariable(String name) {
        _variables.remove(name);
    }

    @Override
    public TraceState getTraceState() {
        return _trace;
    }

    private final String _sessionId;
    private final SessionType _type;
    private final TraceState _trace;
    private final Map<String, Object> _attributes = new ConcurrentHashMap<String, Object>();
    private final Map<String, String> _variables = new ConcurrentHashMap<String, String>();
}
