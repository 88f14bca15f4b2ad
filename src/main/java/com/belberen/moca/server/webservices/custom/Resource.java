package com.belberen.moca.server.webservices.custom;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * A resource: the properties of the rows its actions work on (the primary key properties make
 * the resourceId) and the actions themselves. It is also the JAXB binding of a
 * <code>.resource</code> file, whose actions are references to actions defined in
 * <code>.action</code> files:
 * <pre>
 * &lt;resource&gt;
 *   &lt;id&gt;notes&lt;/id&gt;
 *   &lt;name&gt;Notes&lt;/name&gt;
 *   &lt;description&gt;Notes on tables&lt;/description&gt;
 *   &lt;properties&gt;
 *     &lt;property name="note_id" type="integer" pk="true" description="Note id"/&gt;
 *     &lt;property name="title" type="string"/&gt;
 *   &lt;/properties&gt;
 *   &lt;actions&gt;
 *     &lt;action ref="listNotes" type="list"/&gt;
 *     &lt;action ref="getNote" type="get"/&gt;
 *   &lt;/actions&gt;
 * &lt;/resource&gt;
 * </pre>
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "resource")
@JsonPropertyOrder({"id", "name", "description", "properties", "actions"})
public class Resource implements Validatable<Resource> {
    // After unmarshalling, actions is empty and actionFKs holds the references. The implementation
    // type stays CWS, because that field is not bound to XML.
    private Resource() {
        // For JAXB
    }

    // Both collections are copied into this resource's own lists, and a null collection leaves the
    // list empty. actionFKs is set to null, so validate skips the reference checks for a resource
    // built here.
    public Resource(String id, String name, String description, Collection<Property> properties,
            Collection<Action> actions, ImplementationType type) {
        this.id = id;
        this.name = name;
        this.description = description;
        if (properties != null) {
            this.properties.addAll(properties);
        }
        if (actions != null) {
            this.actions.addAll(actions);
        }
        this.implementationType = type;
        this.actionFKs = null;
    }

    public String getId() {
        return id;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    public String getName() {
        return name;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    public String getDescription() {
        return description;
    }

    public Collection<Property> getProperties() {
        // Read-only view; later calls to addAction show through it.
        return Collections.unmodifiableList(properties);
    }

    public Collection<Action> getActions() {
        return Collections.unmodifiableList(actions);
    }

    /**
     * @return the names of the primary key properties, which are also the result columns that
     *         make the resourceId
     */
    @JsonIgnore
    public Collection<String> getPks() {
        // Keeps property order. A null pk flag counts as not a primary key, and a resource with no
        // pk properties gives an empty list.
        List<String> pks = new ArrayList<>();
        for (Property property : properties) {
            if (Boolean.TRUE.equals(property.isPk())) {
                pks.add(property.getName());
            }
        }
        return pks;
    }

    @JsonIgnore
    public ImplementationType getImplementationType() {
        return implementationType;
    }

    /**
     * The action references read from XML; null once the repository has linked the actions.
     */
    @JsonIgnore
    Collection<ActionFK> getActionFKs() {
        return actionFKs;
    }

    // Links a resolved action; getActions reflects it because it returns a view.
    void addAction(Action action) {
        actions.add(action);
    }

    @Override
    public Resource validate(String context) throws CWSInvalidConfigurationException {
        if (id == null) {
            // The id is missing, so the caller's context identifies the resource in the message.
            throw new CWSInvalidConfigurationException("Resource [" + context + "] must have an ID.");
        }
        for (Property property : properties) {
            if (property.getName() == null) {
                throw new CWSInvalidConfigurationException("Resource [" + id + "] has a property without a name.");
            }
        }
        if (actionFKs != null) {
            for (ActionFK fk : actionFKs) {
                if (fk.getRef() == null || fk.getType() == null) {
                    throw new CWSInvalidConfigurationException(
                        "Resource [" + id + "] has an action reference without ref or type.");
                }
            }
        }
        return this;
    }

    @Override
    public String toString() {
        // Null when the resource has no id.
        return id;
    }

    @XmlElement(required = true)
    private String id;

    @XmlElement
    private String name;

    @XmlElement
    private String description;

    @XmlElementWrapper(name = "properties")
    @XmlElement(name = "property")
    private List<Property> properties = new ArrayList<>();

    @XmlElementWrapper(name = "actions")
    @XmlElement(name = "action")
    List<ActionFK> actionFKs = new ArrayList<>();

    @XmlTransient
    private List<Action> actions = new ArrayList<>();

    @XmlTransient
    private ImplementationType implementationType = ImplementationType.CWS;
}
