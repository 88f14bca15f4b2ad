package com.belberen.moca.web.rest.response.expansion;

import com.belberen.moca.web.rest.response.expansion.expandedproperties.ExpandedProperty;

import java.util.List;

/**
 * Designates an object that contains expanded properties.
 * This interface can be implemented by the developer to
 * indicate to the framework that the instances of the 
 * object should not be handled by the runtime - that they
 * have provided a reference implementation that will meet
 * their needs.
 */
public interface ExpandableWebResource {
	
	/**
	 * @return the expandedProperties of this object
	 */
	public List<ExpandedProperty> getExpandedProperties();
	
	/**
	 * Sets the expandedProperties of this object
	 * @param expandedProperties the expanded properties 
	 * of this object to set
	 */
	public void setExpandedProperties(List<ExpandedProperty> expandedProperties);

	/**
	 * Adds an ExpandedProperty to the list of
	 * expandedProperties in the web resource
	 * @param expandedProperty the expanded property to add
	 */
	public void addExpandedProperty(ExpandedProperty expandedProperty);
}
