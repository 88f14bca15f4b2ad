package com.belberen.moca.components.repository;

import com.belberen.moca.MocaLibInfo;
import com.belberen.moca.server.MocaServerLibInfo;

public class ComponentLibrary {

    /**
     * Library initialization
     * 
     * @return MocaLibInfo instance
     */
    public MocaLibInfo initialize() {
        // Every call returns the same shared instance created when the class loads.
        return _LIBINFO;
    }

    /* A class reference to the MocaServerLibInfo object */
    private static final MocaLibInfo _LIBINFO = new MocaServerLibInfo();
}
