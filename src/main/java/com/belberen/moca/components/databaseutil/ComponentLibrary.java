/*
 * Provides this package's library info: initialize returns the one MocaServerLibInfo held in a
 * static field.
 */
package com.belberen.moca.components.databaseutil;

import com.belberen.moca.MocaLibInfo;
import com.belberen.moca.server.MocaServerLibInfo;

@SuppressWarnings("javadoc")
public class ComponentLibrary {

    public MocaLibInfo initialize() {
        return _LIBINFO;
    }
    
    private final static MocaLibInfo _LIBINFO = new MocaServerLibInfo();


}
