package com.belberen.moca.servlet;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaRuntimeException;
import com.belberen.moca.server.ServerContextFactory;

/**
 * Administration of the running server, stored as the global attribute
 * {@link #ATTRIBUTE_NAME} by the server start.
 */
public class MocaServerAdministration {

    public static final String ATTRIBUTE_NAME = "MocaServerAdministration";

    public MocaServerAdministration(ServerContextFactory factory) {
        _factory = factory;
    }

    /**
     * Restarts the command engine: the server context factory reads its
     * configuration and command repository again.
     *
     * @param force restart even when no configuration change is detected
     */
    public void restart(boolean force) {
        // restart declares no checked exception because the checked MocaException is rethrown
        // wrapped in the unchecked MocaRuntimeException.
        try {
            _factory.restart(force);
        }
        catch (MocaException e) {
            throw new MocaRuntimeException(e);
        }
    }

    private final ServerContextFactory _factory;
}
