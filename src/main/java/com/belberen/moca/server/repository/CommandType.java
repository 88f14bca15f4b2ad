package com.belberen.moca.server.repository;

/**
 * The various types of commands that may be executed.
 */

public enum CommandType {

    /**
     * A command implemented in local syntax. See
     * {@link com.belberen.moca.server.repository.LocalSyntaxCommand}.
     */
    LOCAL_SYNTAX,

    /**
     * A command implemented in C code that does not run within a
     * {@code ServerContext}. See {@link com.belberen.moca.server.repository.CFunction}.
     */
    C_FUNCTION,

    /**
     * A command implemented in C code that does run within a
     * {@code ServerContext}. See
     * {@link com.belberen.moca.server.repository.SimpleCFunction}.
     */
    SIMPLE_C_FUNCTION,

    /**
     * A command implemented in Java. See
     * {@link com.belberen.moca.server.repository.JavaCommand}.
     */
    JAVA_METHOD,

    /**
     * A command implemented in a managed (.NET) library. See
     * {@link com.belberen.moca.server.repository.ManagedCommand}.
     */
    MANAGED_METHOD,

    /**
     * An unknown command type. This should only occur in odd edge cases.
     */
    UNKNOWN
}
