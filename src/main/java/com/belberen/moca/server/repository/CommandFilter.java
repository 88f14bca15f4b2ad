package com.belberen.moca.server.repository;

/**
 * A command filter provides the ability to filter commands and their
 * associated component they're delivered from.
 */

public interface CommandFilter {

    /**
     * Returns true if the command component pair should be kept
     * @param component Component the command is associated with, allowed to
     * be <code>null</code>.
     * @param command Command name that should be filtered, not allowed to
     * be <code>null</code>.
     * @return true if the command should be accepted, false otherwise
     */
    boolean accept(String component, String command);
}
