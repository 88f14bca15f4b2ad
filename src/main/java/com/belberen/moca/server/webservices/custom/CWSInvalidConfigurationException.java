/*
 * Unchecked exception for invalid custom webservice configuration. Messages passed in are prefixed
 * with Invalid CWS configuration; the constructor that takes only a cause adds no prefix.
 */
package com.belberen.moca.server.webservices.custom;

public class CWSInvalidConfigurationException extends RuntimeException {

    private static final long serialVersionUID = 5942439579052038137L;

    public CWSInvalidConfigurationException(String error) {
        super("Invalid CWS configuration: " + error);
    }

    public CWSInvalidConfigurationException(Throwable t) {
        super(t);
    }

    public CWSInvalidConfigurationException(String error, Throwable t) {
        super("Invalid CWS configuration: " + error, t);
    }
}
