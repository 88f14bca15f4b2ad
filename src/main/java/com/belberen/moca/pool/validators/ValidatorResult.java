/*
 * Immutable outcome of Validator.isValid: a validity flag plus an optional cause for the failure.
 */
package com.belberen.moca.pool.validators;

/**
 * Result of a validation of client connection.
 */

public class ValidatorResult {
    
    
    public final boolean isValid;
    
    public final CauseType causeType;

    /**
     * Leaves causeType null; BaseValidator uses this form for its always-valid results.
     */
    public ValidatorResult(final boolean isValid) {
        this(isValid, null);
    }
    
    public ValidatorResult(final boolean isValid, final CauseType type) {
        this.isValid = isValid;
        this.causeType = type;
    }
}
