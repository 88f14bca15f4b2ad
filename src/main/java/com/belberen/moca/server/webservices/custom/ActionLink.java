/*
 * Holds one JAXB-bound link that ties a new action ID to an existing action ID inside a Java
 * resource, read from a link element. Unmarshalling fills the three ID fields, validate checks
 * that each is present, and callers then read them through the getters.
 */
package com.belberen.moca.server.webservices.custom;

import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * This class represent a link between a new action in a config file, and an existing action in a Java (.java) config
 * file.
 *
 * <b>XML Example:</b>
 * <pre>
 *   &lt;resource&gt;
 *      ...
 *    &lt;id&gt;ps.myResource&lt;/id&gt;
 *      ...
 *     &lt;actions&gt;
 *       &lt;action&gt;
 *         &lt;id&gt;myCustomGetAction&lt;id&gt;
 *         ...
 *       &lt;action&gt;
 *     &lt;actions&gt;
 *    &lt;links&gt;
 *      &lt;link&gt;
 *        &lt;javaResourceId&gt;mmd.activity&lt;/javaResourceId&gt;
 *        &lt;actionId&gt;updateActivity&lt;/actionId&gt;
 *        &lt;newActionId&gt;myCustomGetAction&lt;/newActionId&gt;
 *      &lt;/link&gt;
 *    &lt;/links&gt;
 *  &lt;/resource&gt;
 * </pre>
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "actionLink")
public final class ActionLink implements Validatable<ActionLink> {
  private ActionLink() {
    // For JAXB
  }

  /**
   * JsonIgnore keeps each getter out of Jackson output.
   */
  @JsonIgnore
  public String getActionId() {
    return actionId;
  }

  @JsonIgnore
  public String getJavaResourceId() {
    // Returns the field bound to the javaResourceId element, so the getter name follows the XML
    // name, not the field name.
    return javaResource;
  }

  @JsonIgnore
  public String getNewActionId() {
    return newActionId;
  }

  /**
   * Two links are equal only when all three IDs match, which agrees with hashCode so links behave
   * consistently in hash-based collections.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    ActionLink that = (ActionLink) o;

    if (!javaResource.equals(that.javaResource)) return false;
    if (!actionId.equals(that.actionId)) return false;
    return newActionId.equals(that.newActionId);

  }

  @Override
  public int hashCode() {
    int result = javaResource.hashCode();
    result = 31 * result + actionId.hashCode();
    result = 31 * result + newActionId.hashCode();
    return result;
  }

  /**
   * Checks actionId, then newActionId, then javaResource, and throws on the first null, putting
   * context in the message; returning this lets the call be chained after unmarshalling.
   */
  @Override
  public ActionLink validate(String context) throws IllegalStateException {
    if (actionId == null) {
      throw new IllegalStateException("Action with name ["
          + context + "] must specify an existing java action ID.");
    }
    if (newActionId == null) {
      throw new IllegalStateException("Action ["
          + context + "] must specify a new action ID");
    }
    if (javaResource == null) {
      throw new IllegalStateException("Action ["
          + context + "] must specify a Java resource ID.");
    }
    return this;
  }

  /**
   * The element name differs from the field name, so XML must use javaResourceId.
   */
  @XmlElement(name = "javaResourceId", required = true)
  private String javaResource;

  @XmlElement(name = "actionId", required = true)
  private String actionId;

  @XmlElement(name = "newActionId", required = true)
  private String newActionId;
  
  
}
