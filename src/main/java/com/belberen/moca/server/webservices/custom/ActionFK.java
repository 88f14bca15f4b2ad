package com.belberen.moca.server.webservices.custom;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * A reference from a {@link Resource} to one of its actions, by action id, with the type the
 * resource expects the action to have:
 * <pre>
 *   &lt;action ref="listNotes" type="list"/&gt;
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "actionFK")
public class ActionFK {
    /**
     * JAXB fills ref and type from the XML attributes; there is no other way to build an instance.
     */
    private ActionFK() {
        // For JAXB
    }

    public String getRef() {
        return ref;
    }

    public Action.ActionType getType() {
        return type;
    }

    /**
     * Resource.validate rejects a reference whose ref or type is still null after unmarshalling.
     */
    @XmlAttribute(name = "ref", required = true)
    private String ref;

    @XmlAttribute(name = "type", required = true)
    @XmlJavaTypeAdapter(ActionTypeAdapter.class)
    private Action.ActionType type;
}
