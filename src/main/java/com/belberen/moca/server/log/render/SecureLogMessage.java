package com.belberen.moca.server.log.render;

/**
 * A log message with a secure form (shown by default) and an unsecure form
 * that {@link SecureInformationRenderer} shows only when asked to.
 */
public class SecureLogMessage {

    /**
     * toString returns the secure form, so plain string conversion shows only that. The unsecure
     * form is reached only through getUnsecureMessage.
     */
    public SecureLogMessage(String secureMessage, String unsecureMessage) {
        _secureMessage = secureMessage;
        _unsecureMessage = unsecureMessage;
    }

    public String getUnsecureMessage() {
        return _unsecureMessage;
    }

    @Override
    public String toString() {
        return _secureMessage;
    }

    private final String _secureMessage;
    private final String _unsecureMessage;
}
