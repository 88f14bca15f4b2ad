package com.belberen.moca.server.session;

/**
 * Enumeration for the types of supported Session ID arguments that we may parse
 * out of the USER_ID parameter format as supplied in the TRAN_SETTINGS frame.
 */
public enum SessionType {
    /** Internally tracked Session ID */
    TRACKED,
    /** Externally provided, remote Session ID */
    REMOTE;
}
