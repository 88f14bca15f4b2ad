package com.belberen.moca.common.config.bootstrap.support.provider;

/**
 * This class represents a module in the application. It is broken
 * out into its own class just to make the type typesafe.
 *
 */
public interface ModuleName {

    /**
     * @return The name of the module.
     */
    public String name();
    
}
