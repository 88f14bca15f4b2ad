package com.belberen.moca.common.config.bootstrap.support.provider;

/**
 * This is the base interface that should be implemented by any
 * "provider" classes. The purpose of this class is to provide
 * some maker that will indicate what module the given class
 * is for. 
 */
public interface ModuleProvider {

    /**
     * Provides the module name for which this class should be applied. This method
     * will be used for matching all classes in the application, so it should
     * return whatever will be used to represent the module this class provides.
     * 
     * @return The module this class provides for
     */
    public ModuleName forModuleName();
}
