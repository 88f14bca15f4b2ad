package com.belberen.moca.server.repository;

/**
 * <p>
 * An interface that defines trigger overriding operations.
 * </p>
 */
public interface TriggerOverridable {

    /**
     * Override the notion of a trigger. The members that should be overriden,
     * should at least include comment, syntax, and documentation.
     * @param trigger Trigger to override
     */
    public void overrideTrigger(Trigger trigger);
}
