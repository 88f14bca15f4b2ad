/*
 * Represents a failure, with error code 530, to find a component class or a method on it. The
 * class and method values are added as arguments named to match the ^class^ and ^method^ markers
 * in the message.
 */
package com.belberen.moca.server.exec;

import com.belberen.moca.MocaException;

public class ComponentNotFoundException extends MocaException {
    public static final int CODE = 530;
    
    /**
     * Creates a new ComponentNotFoundException.
     */
    public ComponentNotFoundException(String className) {
        super(CODE, _MESSAGE);
        addArg("class", className);
        // An empty method argument leaves only the class name inside the parentheses.
        addArg("method", "");
    }
    
    public ComponentNotFoundException(String className, String methodName) {
        super(CODE, _MESSAGE); 
        addArg("class", className);
        // The dot joins method to class, so class Foo and method bar read Foo.bar.
        addArg("method", "." + methodName);
    }
    
    private static final long serialVersionUID = 3617292315970844214L;
    private static final String _MESSAGE =
        "Component (^class^^method^) not found";
}
