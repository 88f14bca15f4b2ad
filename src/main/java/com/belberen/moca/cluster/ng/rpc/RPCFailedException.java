package com.belberen.moca.cluster.ng.rpc;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaRuntimeException;

/**
 * An RPC call to one or more cluster nodes failed: the command could not be sent, or a node
 * answered with a non-zero status.
 */
public class RPCFailedException extends MocaRuntimeException {
    private static final long serialVersionUID = 1L;

    /**
     * The MOCA error code of a failed RPC call
     */
    public static final int CODE = 539;

    /**
     * Used for failures that have no underlying MocaException, and always carries code 539.
     */
    public RPCFailedException(String message) {
        super(CODE, message);
    }

    /**
     * Keeps the code and message of the failure that stopped the call.
     */
    public RPCFailedException(MocaException e) {
        super(e);
    }
}
