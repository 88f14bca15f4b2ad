package com.belberen.moca.server.db;

import com.belberen.moca.MocaType;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The bind variables of an SQL statement: each name (as written after the
 * colon of a <code>:name</code> placeholder) with its type and value.
 */
public class BindList implements Serializable {

    /**
     * Adds a bind variable, replacing one of the same name.
     */
    public void add(String name, MocaType type, Object value) {
        // Replacing a name keeps its first position in the LinkedHashMap, so the order of toString
        // does not change.
        _binds.put(name, new Bind(type, value));
    }

    public boolean contains(String name) {
        return _binds.containsKey(name);
    }

    /**
     * @return the type of the variable, or null if there is none of that name
     */
    public MocaType getType(String name) {
        Bind bind = _binds.get(name);
        return bind == null ? null : bind.type;
    }

    public Object getValue(String name) {
        Bind bind = _binds.get(name);
        return bind == null ? null : bind.value;
    }

    /**
     * @return the length of a string value (at least 1), 0 for other values
     */
    public int getSize(String name) {
        Object value = getValue(name);
        // For example, "" gives 1, "abc" gives 3, and a number, null or missing name gives 0.
        return value instanceof String ? Math.max(1, ((String) value).length()) : 0;
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder();
        for (Map.Entry<String, Bind> entry : _binds.entrySet()) {
            // The result reads like ":a=1, :b=x".
            out.append(out.length() == 0 ? "" : ", ").append(':').append(entry.getKey())
                .append('=').append(entry.getValue().value);
        }
        return out.toString();
    }

    private static class Bind implements Serializable {
        Bind(MocaType type, Object value) {
            this.type = type;
            this.value = value;
        }
        final MocaType type;
        final Object value;
        private static final long serialVersionUID = 1L;
    }

    private final Map<String, Bind> _binds = new LinkedHashMap<String, Bind>();
    private static final long serialVersionUID = 5211658021537463398L;
}
