// Stand-in for the monitoring library MAD (a separate product), kept in stubs/.
package com.belberen.mad.client;

import java.util.Objects;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * Name of a probe: group, type, optional scope and name. Over JMX it is
 * group:type=type[,scope=scope],name=name.
 */
public final class MadName {
    private final String _group;
    private final String _type;
    private final String _scope;
    private final String _name;

    MadName(String group, String type, String scope, String name) {
        _group = group;
        _type = type;
        _scope = scope;
        _name = name;
    }

    ObjectName toObjectName() {
        try {
            return new ObjectName(_group + ":type=" + quote(_type)
                    + (_scope == null ? "" : ",scope=" + quote(_scope)) + ",name=" + quote(_name));
        }
        catch (MalformedObjectNameException e) {
            throw new IllegalArgumentException("Bad probe name " + this, e);
        }
    }

    private static String quote(String value) {
        return value.matches("[^,=:\"*?\\\\\\n]*") ? value : ObjectName.quote(value);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MadName)) {
            return false;
        }
        MadName n = (MadName) o;
        return _group.equals(n._group) && _type.equals(n._type) && Objects.equals(_scope, n._scope)
                && _name.equals(n._name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(_group, _type, _scope, _name);
    }

    /**
     * group.type[.scope].name
     */
    @Override
    public String toString() {
        return _group + "." + _type + (_scope == null ? "" : "." + _scope) + "." + _name;
    }
}
