package com.belberen.moca.server.exec;

import com.belberen.moca.server.log.TraceState;

/**
 * A session: the state that lasts across the requests of one client, job or
 * task. Its variables are the session's environment (system variables), its
 * attributes hold server-side objects.
 */
public interface SessionContext {

    /**
     * Stays the same for all requests of the session.
     */
    public String getSessionId();

    public SessionType getSessionType();

    public Object getAttribute(String name);

    public void putAttribute(String name, Object value);

    public void removeAttribute(String name);

    /**
     * @return the session environment variable, or null
     */
    public String getVariable(String name);

    /**
     * Lasts until removed or until the session ends, unlike a request variable.
     */
    public void putVariable(String name, String value);

    public void removeVariable(String name);

    /**
     * @return the trace settings of this session, never null
     */
    public TraceState getTraceState();
}
