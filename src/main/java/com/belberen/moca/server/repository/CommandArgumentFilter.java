package com.belberen.moca.server.repository;

/**
 * An argument filter provides the ability to filter arguments by command name,
 * argument name, and argument data type.  In and out arguments should be
 * taken into account when accepting command data types
 */

public interface CommandArgumentFilter {

    /**
     * Returns true if the command argument should be accepted by the filter,
     * false otherwise.
     * @param command Command name the argument is associated with, not allowed
     * to be <code>null</code>.
     * @param argName Argument name, allowed to be <code>null</code>.
     * @param dataType Argument data type, allowed to be <code>null</code>.
     * @return true if argument is accepted, false otherwise
     */
    boolean accept(String command, String argName, String dataType);
}
