/*
 * Checked exception for a cluster member that cannot be recognized; its constructors carry only an
 * optional message and cause.
 */
package com.belberen.moca.cluster;

public class UnknownClusterMemberException extends Exception {

    public UnknownClusterMemberException() {
    }

    public UnknownClusterMemberException(String message) {
        super(message);
    }

    public UnknownClusterMemberException(String message, Throwable cause) {
        super(message, cause);
    }
    
    private static final long serialVersionUID = -5324760460707190170L;
}
