package com.belberen.bpp.components.core;

import com.belberen.moca.MocaLibInfo;

/**
 * Library of built-in components
 */
public class ComponentLibrary {
    /**
     * Initialize the library
     * 
     * @return The library info object
     */
    public MocaLibInfo initialize() {
        // The same shared info object is returned on every call.
        return _LIBINFO;
    }
    
    /**
     * The predefined library info
     */
    private static final MocaLibInfo _LIBINFO = 
        new MocaLibInfo("moca");
}
