package com.belberen.moca.mad;

import com.belberen.mad.client.DefaultNameFactory;

/**
 * A name factory implementation that uses 
 * com.belberen.moca as the package, and then allows subsequent
 * items to come into play. You can optionally pass the scope
 * in the constructor.
 */
public final class MocaNameFactory extends DefaultNameFactory {
    
    /**
     * The package is always com.belberen.moca; only type and the optional scope vary.
     */
    public MocaNameFactory(String type) {
        super("com.belberen.moca", type);
    }
    
    public MocaNameFactory(String type, String scope) {
        super("com.belberen.moca", type, scope);
    }
}
