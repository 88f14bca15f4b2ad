package com.belberen.moca.server.repository.analysis;

/** Exception thrown when the provided moca command cannot parse, execute,
 * and is thereby considered invalid.
 */
public class InvalidCommandSyntaxException extends Exception {

    /**
     * Wraps an exception of a potentially different type.
     * @param cause the wrapped exception
     */
    public InvalidCommandSyntaxException(Exception cause) {
        // The message comes from the cause, which is how a CommandNotFoundException gets wrapped.
        super(cause);
    }

    /**
     * Constructs a new exception with the specified detail message. The cause
     * is not initialized, and may subsequently be initialized by a call to
     * {@link #initCause}.
     *
     * @param message the detail message. The detail message is saved for later
     *                retrieval by the {@link #getMessage()} method.
     */
    public InvalidCommandSyntaxException(String message) {
        super(message);
    }

    /**
     * Constructs a new exception with the specified detail message and cause.
     * <p>
     * Note that the detail message associated with <code>cause</code> is
     * <i>not</i> automatically incorporated into this exception's detail
     * message.
     *
     * @param message the detail message (which is saved for later retrieval
     *                by the {@link #getMessage()} method).
     * @param cause   the cause (which is saved for later retrieval by the
     *                {@link #getCause()} method). (A <tt>null</tt> value is
     *                permitted, and indicates that the cause is nonexistent
     *                or unknown.)
     */
    public InvalidCommandSyntaxException(String message, Exception cause) {
        super(message, cause);
    }
}
