package com.belberen.moca;

/**
 * A named command argument: name, operator, type and value (e.g. "usr_id = 'joe'").
 */
public class MocaArgument {

    /**
     * An equality argument whose type comes from its value.
     */
    public MocaArgument(String name, Object value) {
        // A null value gets type STRING, from MocaType.forValue.
        this(name, MocaOperator.EQ, MocaType.forValue(value), value);
    }

    /**
     * Nothing is checked; a null operator, type or value is kept as given.
     */
    public MocaArgument(String name, MocaOperator oper, MocaType type, Object value) {
        _name = name;
        _oper = oper;
        _type = type;
        _value = value;
    }

    public String getName() {
        return _name;
    }

    public MocaOperator getOper() {
        return _oper;
    }

    public MocaType getType() {
        return _type;
    }

    public Object getValue() {
        return _value;
    }

    private final String _name;
    private final MocaOperator _oper;
    private final MocaType _type;
    private final Object _value;
}
