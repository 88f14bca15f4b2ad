package com.belberen.moca.server;

/**
 * This class represents an unexpected execution exception where the
 * message provided has no key and doesn't have meaningful translation.
 */
public class ServerExecutionException extends RuntimeException {
    private static final long serialVersionUID = 119664695766073603L;

    
    /**
     * Unchecked, so it can be thrown past interfaces that declare no checked exceptions; the
     * message is shown untranslated.
     */
    public ServerExecutionException(String a_message) {
        super(a_message);
    }
    
    public ServerExecutionException(Throwable a_cause) {
        super(a_cause);
    }
    
    public ServerExecutionException(String a_msg, Throwable a_cause) {
        super(a_msg, a_cause);
    }
}
