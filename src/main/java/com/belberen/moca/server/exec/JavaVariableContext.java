package com.belberen.moca.server.exec;

/**
 * This interface provides methods for manipulating variables in a server context.
 */
public interface JavaVariableContext {
    
    /**
     * Sets the value of a system variable in the context.
     * 
     * @param name     The name of the system variable.
     * @param value    The new value of the system variable.
     */
    public void putJavaSystemVariable(String name, String value);
}
