package com.belberen.moca.server.db;

/**
 * How bind variables reach the SQL; NONE keeps older behaviour where binds are not used for SQL.
 */
public enum BindMode {
    /**
     * Bind using SQL call if possible otherwise var being called
     */
    AUTO,
    /**
     * Backwards compatible mode where bind arguments are not used for SQL
     * completely
     */
    NONE,
    /**
     * Bind using driver (we may still do additional validation on SQL
     * for types that aren't pre-validated)
     */
    VAR,
    /**
     * Do not bind arguments
     */
    UNBIND;
}
