package com.belberen.moca.server;

import com.belberen.moca.MocaLibInfo;

/**
 * This class describes the MOCA Server library.
 * 
 */
public class MocaServerLibInfo extends MocaLibInfo {
    private static final long serialVersionUID = 1L;
    
    /**
     * Registers this library under the name "moca" through the MocaLibInfo constructor.
     */
    public MocaServerLibInfo() {
        super("moca");
    }
}
