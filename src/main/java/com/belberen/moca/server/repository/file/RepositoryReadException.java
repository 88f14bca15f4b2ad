package com.belberen.moca.server.repository.file;

/**
 * A repository file could not be read: it is missing, is not well-formed, or holds an invalid
 * definition.
 */
public class RepositoryReadException extends Exception {

    private static final long serialVersionUID = 1416257046187853207L;

    /**
     * The message is all that gets logged for a left-out file, so it should name the source and
     * the problem.
     */
    public RepositoryReadException(String message) {
        super(message);
    }

    /**
     * Keeps the parser or I/O error as the cause.
     */
    public RepositoryReadException(String message, Throwable cause) {
        super(message, cause);
    }
}
