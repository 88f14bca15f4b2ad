/*
 * Checked exception for a broken cluster configuration; callers must catch or declare it, and each
 * constructor just hands an optional message and cause to Exception.
 */
package com.belberen.moca.cluster;

/**
 * Indicates that the cluster configuration has been violated.
 * 
 */
public class ClusterConfigurationViolationException extends Exception {
    public ClusterConfigurationViolationException() {
        super();
    }

    public ClusterConfigurationViolationException(String message) {
        super(message);
    }

    public ClusterConfigurationViolationException(String message, Throwable t) {
        super(message, t);
    }

    private static final long serialVersionUID = -5871375846175608634L;
}
