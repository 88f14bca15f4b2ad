/*
 * Property is a JAXB-mapped description of one named property: pk flag, alias, name, argument type
 * and description, all held as XML attributes read straight from the fields. Jackson leaves out
 * alias and description when they are null. Equality and hashing use pk, alias and name. Ordering
 * uses the name alone.
 */
package com.belberen.moca.server.webservices.custom;

import com.fasterxml.jackson.annotation.JsonInclude;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "property")
public class Property implements Comparable<Property>{
    /**
     * Used when unmarshalling, so the field defaults below apply: pk false, type STRING,
     * description null.
     */
    private Property(){}

    /**
     * Every argument overwrites its field's default, so passing null pk or type leaves that field
     * null.
     */
    public Property(final Boolean pk, final String alias, final String name, final Argument.Type type, final String description) {
        this.pk = pk;
        this.alias = alias;
        this.name = name;
        this.type = type;
        this.description = description;
    }

    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public Boolean isPk() {
        return pk;
    }

    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    public String getAlias() {
        return alias;
    }

    public Argument.Type getType() {
        return type;
    }

    /**
     * Type and description are ignored, so two properties that differ only in those are equal;
     * name must be non-null here.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final Property property = (Property) o;

        if (pk != null ? !pk.equals(property.pk) : property.pk != null) return false;
        if (alias != null ? !alias.equals(property.alias) : property.alias != null) return false;

        return name.equals(property.name);

    }

    /**
     * Hashes the same three fields as equals, pk then alias then name, with 31 as the multiplier.
     */
    @Override
    public int hashCode() {
        int result = pk != null ? pk.hashCode() : 0;
        result = 31 * result + (alias != null ? alias.hashCode() : 0);
        result = 31 * result + name.hashCode();
        return result;
    }

    @XmlAttribute(name = "pk")
    protected Boolean pk = false;

    @XmlAttribute(name = "alias")
    protected String alias;

    @XmlAttribute(name = "name")
    protected String name;

    /**
     * ArgTypeAdapter converts between the XML attribute text and the Argument.Type value.
     */
    @XmlJavaTypeAdapter(value = ArgTypeAdapter.class)
    @XmlAttribute(name = "type")
    protected Argument.Type type = Argument.Type.STRING;

    @XmlAttribute(name = "description")
    protected String description = null;

    /**
     * Compares by name only, so properties with the same name but different pk or alias compare as
     * 0.
     */
    @Override
    public int compareTo(final Property o) {
        return getName().compareTo(o.getName());
    }
}
