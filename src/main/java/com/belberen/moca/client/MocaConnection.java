package com.belberen.moca.client;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;

/**
 * A connection to another MOCA server, as handed out by a
 * {@link com.belberen.moca.server.exec.RemoteConnectionFactory}.
 */
public interface MocaConnection {

    /**
     * Runs command text on the other server.
     *
     * @return the command's results
     * @throws MocaException the error of the command there (with its error
     *         code), or an UnexpectedException when the server cannot be reached
     *         or refuses the call
     */
    public MocaResults executeCommand(String command) throws MocaException;
}
