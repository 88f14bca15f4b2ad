/*
 * Gives this component library its library info: one shared server instance, returned on every
 * call.
 */
package com.belberen.moca.components.admin;

import com.belberen.moca.MocaLibInfo;
import com.belberen.moca.server.MocaServerLibInfo;

public class ComponentLibrary {

    public MocaLibInfo initialize() {
        return _LIBINFO;
    }

    private static final MocaLibInfo _LIBINFO = new MocaServerLibInfo();
    
}
