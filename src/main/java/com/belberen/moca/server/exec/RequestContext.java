package com.belberen.moca.server.exec;

import java.util.HashMap;
import java.util.Map;

/**
 * The state of one request: its environment variables (which take precedence
 * over the session's) and its attributes, both dropped when the request ends.
 */
public class RequestContext {

    /**
     * Attributes are plain objects kept in a HashMap, so a null name or value is accepted. Access
     * is not synchronized.
     */
    public Object getAttribute(String name) {
        return _attributes.get(name);
    }

    public void putAttribute(String name, Object value) {
        _attributes.put(name, value);
    }

    public void removeAttribute(String name) {
        _attributes.remove(name);
    }

    /**
     * Returns null both when the variable is absent and when it was put as null.
     */
    public String getVariable(String name) {
        return _variables.get(name);
    }

    public void putVariable(String name, String value) {
        _variables.put(name, value);
    }

    public void removeVariable(String name) {
        _variables.remove(name);
    }

    private final Map<String, Object> _attributes = new HashMap<String, Object>();
    private final Map<String, String> _variables = new HashMap<String, String>();
}
