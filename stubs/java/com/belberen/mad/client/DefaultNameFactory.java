// Stand-in for the monitoring library MAD (a separate product), kept in stubs/.
package com.belberen.mad.client;

/**
 * Makes probe names in one group and type, and optionally one scope.
 */
public class DefaultNameFactory {
    private final String _group;
    private final String _type;
    private final String _scope;

    public DefaultNameFactory(String group, String type) {
        this(group, type, null);
    }

    public DefaultNameFactory(String group, String type, String scope) {
        _group = group;
        _type = type;
        _scope = scope;
    }

    public MadName name(String name) {
        return new MadName(_group, _type, _scope, name);
    }
}
