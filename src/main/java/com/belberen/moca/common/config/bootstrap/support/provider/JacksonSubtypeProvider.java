package com.belberen.moca.common.config.bootstrap.support.provider;

import com.fasterxml.jackson.databind.jsontype.NamedType;

/**
 * Interface that indicates that the implementers class will provide
 * some implementations of Jackson's {@link NamedType} classes, the classes
 * should represent subtypes of some provided types.
 * 
 */
public interface JacksonSubtypeProvider extends ModuleProvider {
    
    /**
     * Provide all the Jackson subtypes{@link NamedType} that extend some
     * given type for this provider
     * 
     * @return Array of Jackson's {@link NamedType} subtypes
     */
    public NamedType[] provideJacksonSubtypes();

}
