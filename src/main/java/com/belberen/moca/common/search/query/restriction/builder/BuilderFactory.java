package com.belberen.moca.common.search.query.restriction.builder;

public abstract class BuilderFactory {
    
    /** The single instance of the BuilderFactory. */
    private static BuilderFactory instance;
    
    public abstract Builder<?> lsBuilder();
    public abstract Builder<?> hsBuilder();
    public abstract Builder<?> hqlBuilder();
    
    /**
     * Constructor.
     */
    public BuilderFactory() {
        // Every construction replaces the shared instance, so get() returns the most recently
        // created factory, or null before any is created.
        instance = this;
    }
    
    /**
     * Return the single instance of the BuilderFactory instance.
     * @return instance
     */
    public static BuilderFactory get() {
        return instance;
    }
}
