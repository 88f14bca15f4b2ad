package com.belberen.moca.server.profile;

import java.io.Serializable;

/**
 * Represents an element in a {@link CommandPath}.
 */
public interface CommandPathElement extends Serializable {
    /**
     * @return name of the command for this {@link CommandPathElement}
     */
    public String getName();
    
    /**
     * @return group this command is under, <code>null</code> if this is the root
     * {@link CommandPathElement}
     */
    public String getGroup();
    
    /**
     * @return the type of this command path element
     */
    public String getType();
}
