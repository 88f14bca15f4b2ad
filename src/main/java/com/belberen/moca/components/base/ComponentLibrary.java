/*
 * Returns library info for this component library, the same static server instance each time.
 */
package com.belberen.moca.components.base;

import com.belberen.moca.MocaLibInfo;
import com.belberen.moca.server.MocaServerLibInfo;

public class ComponentLibrary {

    public MocaLibInfo initialize() {
        return _LIBINFO;
    }
    
    private static final MocaLibInfo _LIBINFO = new MocaServerLibInfo();
    
}
