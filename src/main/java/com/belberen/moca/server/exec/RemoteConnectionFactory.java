package com.belberen.moca.server.exec;

import com.belberen.moca.MocaException;
import com.belberen.moca.client.MocaConnection;

import java.util.Map;

/**
 * The Interface RemoteConnectionFactory. 
 */
public interface RemoteConnectionFactory {

    /**
     * Gets the connection.
     * 
     * @param name
     *            the name
     * @param initializationHints
     *            the initialization hints
     * @return the connection
     * @throws MocaException
     *             if the connection cannot be obtained
     */
    public MocaConnection getConnection(String name,
            Map<String, String> initializationHints) throws MocaException;
}
