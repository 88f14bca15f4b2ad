package com.belberen.moca.server.exec;

/**
 * What a server context is doing at the moment.
 */
public enum ServerContextStatus {
    /** Not running a request. */
    INACTIVE,
    /** Running commands. */
    IN_ENGINE,
    /** Waiting on the database. */
    SQL_EXECUTION
}
