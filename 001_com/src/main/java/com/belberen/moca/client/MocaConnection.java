package com.belberen.moca.client;

/**
 * A connection to another MOCA server, as handed out by a
 * {@link com.belberen.moca.server.exec.RemoteConnectionFactory}. Remote
 * execution is not available in this server, so none is ever made.
 */
public interface MocaConnection {
}
