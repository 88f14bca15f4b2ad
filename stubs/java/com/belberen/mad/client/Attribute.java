// Stand-in for the monitoring library MAD (a separate product), kept in stubs/.
package com.belberen.mad.client;

/**
 * A named value of a probe, read anew on each {@link #getValue()}.
 */
public abstract class Attribute {
    private final String _name;
    private final AttributeType _type;
    private final int _order;

    public Attribute(String name, AttributeType type) {
        this(name, type, 0);
    }

    public Attribute(String name, AttributeType type, int order) {
        _name = name;
        _type = type;
        _order = order;
    }

    public abstract Object getValue();

    public String getName() {
        return _name;
    }

    public AttributeType getType() {
        return _type;
    }

    public int getOrder() {
        return _order;
    }
}
