package com.belberen.moca.server.exec;

/**
 * Enum for the types of sessions created in MOCA.
 *
 */
public enum SessionType {
    
    /**
     * Client type sessions are done via a client connection to the server. 
     */
    CLIENT(true),

    /**
     * Webservice type sessions created when a session is started via a
     * web service.
     */
    WEBSERVICE(true),

    /**
     * Client legacy sessions.
     */
    CLIENT_LEGACY(true),
    
    /**
     * Task sessions are useful for executing tasks.
     */
    TASK(false),
    
    /**
     * Job sessions are useful for executing jobs.
     */
    JOB(false),
    
    
    /**
     * Async sessions are intended for asynchronous operations.
     */
    ASYNC(false),

    /**
     * Console sessions.
     */
    CONSOLE(true),

    /**
     * Probe sessions are useful for when an application is checking to see if
     * this instance of MOCA is up and running.
     */
    PROBE(false),
    
    /**
     * Health Check sessions are used to check the health state of the
     * system.
     */
    HEALTH_CHECK(false),
    
    /**
     * Internal MOCA server sessions.
     */
    SERVER(false)
    ;
    
    /**
     * Constructs a new SessionType, setting whether this is a client type.
     * @param isClient <code>true</code> if sessions with this type are
     * considered client sessions.
     */
    private SessionType(boolean isClient) {
        // Only CLIENT, WEBSERVICE, CLIENT_LEGACY and CONSOLE are built with true; every other type
        // reports false.
        this._isClient = isClient;
    }
    
    /**
     * Gets whether this SessionType is a client type or not.
     * @return <code>true</code> if this is a client type
     */
    public boolean isClient() {
        // Fixed per constant at class load and never changes at runtime.
        return _isClient;
    }
    
    /**
     * Each constant gets exactly one value from its constructor argument, so adding a type means
     * deciding this flag.
     */
    private final boolean _isClient;
}
