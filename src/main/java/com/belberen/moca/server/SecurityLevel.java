package com.belberen.moca.server;

/**
 * The set of security levels.
 *
 */
public enum SecurityLevel {
    /**
     * Open Level
     */
    OPEN,
    /**
     * Public Level
     */
    PUBLIC,
    /**
     * Private Level
     */
    PRIVATE,
    /**
     * Administrator level
     */
    ADMIN,
    /**
     * SQL permission level for raw SQL execution
     */
    SQL,
    /**
     * Permission for executing {@link EmbeddedLanguage} functions directly
     * within MOCA.  Non MOCA languages can still execute even without this
     * permission.
     */
    SCRIPT,
    /**
     * Permission for allowing communication between remote sources
     */
    REMOTE,
    /**
     * Grants all permissions
     */
    ALL;
}
