package com.belberen.moca.server.repository;

import java.io.Serializable;
import java.util.Objects;

/**
 * The definition of one argument of a command or trigger: its name, an optional alias it may
 * also be passed as, its data type, a default value used when it is not passed, whether it is
 * required, and a comment.
 */
public class ArgumentInfo implements Serializable {

    private static final long serialVersionUID = -1961421466398462135L;

    public ArgumentInfo(String name, String alias, ArgType datatype, String defaultValue,
                        boolean required) {
        _name = name;
        _alias = alias;
        _datatype = datatype;
        _defaultValue = defaultValue;
        _required = required;
    }

    public String getName() {
        return _name;
    }

    public String getAlias() {
        return _alias;
    }

    public ArgType getDatatype() {
        return _datatype;
    }

    public String getDefaultValue() {
        return _defaultValue;
    }

    public boolean isRequired() {
        return _required;
    }

    public String getComment() {
        return _comment;
    }

    /**
     * The comment is the only mutable field, but equals and hashCode use it. Setting it on an
     * instance already held in a hashed collection changes its hash, so set it before adding.
     */
    public void setComment(String comment) {
        _comment = comment;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ArgumentInfo that = (ArgumentInfo) o;
        return _required == that._required && Objects.equals(_name, that._name)
                && Objects.equals(_alias, that._alias) && _datatype == that._datatype
                && Objects.equals(_defaultValue, that._defaultValue)
                && Objects.equals(_comment, that._comment);
    }

    @Override
    public int hashCode() {
        return Objects.hash(_name, _alias, _datatype, _defaultValue, _required, _comment);
    }

    @Override
    public String toString() {
        // The alias, default and comment are left out, so unequal arguments can print alike.
        return _name + " (" + _datatype + (_required ? ", required" : "") + ")";
    }

    private final String _name;
    private final String _alias;
    private final ArgType _datatype;
    private final String _defaultValue;
    private final boolean _required;
    private String _comment;
}
