package com.belberen.moca;

/**
 * Comparison operators of command arguments (where a = b, a like b, a is null, ...), each with
 * its SQL text.
 */
public enum MocaOperator {
    EQ("="),
    NE("!="),
    LT("<"),
    GT(">"),
    LE("<="),
    GE(">="),
    /**
     * No wildcards are added; any % or _ must be in the value itself.
     */
    LIKE("like"),
    NOTLIKE("not like"),
    ISNULL("is null"),
    NOTNULL("is not null");

    MocaOperator(String sql) {
        _sql = sql;
    }

    /**
     * @return the SQL text of the operator; ISNULL and NOTNULL take no right-hand value.
     */
    public String getSql() {
        return _sql;
    }

    private final String _sql;
}
