package com.belberen.moca.server.repository;

/**
 * A filter used for the {@link CommandRepository#getTriggers} method.
 */
public interface TriggerFilter {

    /**
     * Returns whether the trigger should be accepted or not.
     * @param triggerName Note this name is the fully qualified command that
     *                    fires associated with the trigger,
     *                    not the function part.
     * @return true if trigger is accepted, false otherwise
     */
    boolean accept(String triggerName);
}
