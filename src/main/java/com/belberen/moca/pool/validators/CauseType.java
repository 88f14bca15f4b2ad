/*
 * Reasons a failed validation may report through ValidatorResult's causeType field.
 */
package com.belberen.moca.pool.validators;

public enum CauseType {
    CRASH,
    MAX_COMMANDS,
    EXCEPTION,
    SQL_EXCEPTION
}
