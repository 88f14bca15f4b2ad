/*
 * JAXB-bound definition of one action argument, read from XML attributes by field access. It holds
 * a name, a type, an optional required flag, a description and a location, which defaults to
 * QUERY. Type maps each argument type to a MocaType for conversion. validate checks that name and
 * type are present, and compareTo orders arguments by name.
 */
package com.belberen.moca.server.webservices.custom;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.belberen.moca.MocaType;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "argument")
public class Argument implements Comparable<Argument>, Validatable<Argument> {

    public enum Location {
        PATH, QUERY, FORM, HEADER, BODY
    }

    public enum Type {
        DATE(MocaType.DATETIME),
        INTEGER(MocaType.INTEGER),
        DOUBLE(MocaType.DOUBLE),
        STRING(MocaType.STRING),
        BOOL(MocaType.BOOLEAN),
        /**
         * ARRAY and OBJECT both map to MocaType.OBJECT, so both are treated as untyped objects
         * wherever the MocaType is used.
         */
        ARRAY(MocaType.OBJECT),
        OBJECT(MocaType.OBJECT);

        private final MocaType _mocaType;

        Type(MocaType mocaType) {
            this._mocaType = mocaType;
        }

        public MocaType getMocaType() {
            return _mocaType;
        }
    }

    // Used for serializing and deserializing
    @XmlAttribute(name = "name")
    protected String name;
    @XmlJavaTypeAdapter(ArgTypeAdapter.class)
    @XmlAttribute(name = "type")
    protected Type type;
    /**
     * Boxed so that a missing attribute stays null; isRequired reads null as false.
     */
    @XmlAttribute(name = "required")
    protected Boolean required;
    @XmlAttribute(name = "description")
    protected String description;
    @XmlAttribute(name = "location")
    @XmlJavaTypeAdapter(ParameterLocationAdapter.class)
    protected Location location = Location.QUERY;

    /**
     * Private no-argument constructor that JAXB uses when reading arguments from XML.
     */
    private Argument() {
    }

    public Argument(String name, Type type, Boolean required,
                    String description, Location location) {
        this.name = name;
        this.type = type;
        this.required = required;
        this.description = description;
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public Type getType() {
        return type;
    }

    public boolean isRequired() {
        return required == null ? false : required;
    }

    /**
     * Equality and hashCode use only name, type and required; two arguments that differ only in
     * description or location are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Argument argument = (Argument) o;

        if (!name.equals(argument.name)) return false;
        if (type != argument.type) return false;
        return required != null ? required.equals(argument.required) : argument.required == null;

    }

    @Override
    public int hashCode() {
        int result = name.hashCode();
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (required != null ? required.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return getName();
    }

    /**
     * Validates this argument before comparing, so sorting arguments that lack a name or type
     * throws CWSInvalidConfigurationException instead of comparing them.
     */
    @Override
    public int compareTo(Argument o) {
        // Validate name/type
        String context = o.toString();
        this.validate(context);
        return getName().compareTo(o.getName());
    }

    /**
     * Returns this so that a call can be chained after a successful check.
     */
    @Override
    public Argument validate(String context) throws CWSInvalidConfigurationException {
        if (name == null) {
            throw new CWSInvalidConfigurationException("Argument name cannot be null");
        }
        if (type == null) {
            throw new CWSInvalidConfigurationException("Argument type cannot be null");
        }
        return this;
    }
}
