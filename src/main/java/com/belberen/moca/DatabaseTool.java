package com.belberen.moca;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

/**
 * Database operations that may throw SQLException or MocaException, each method declaring the
 * exception it surfaces.
 */
public interface DatabaseTool {

    public abstract Connection getConnection();

    public abstract void rollbackDB(String name) throws SQLException;

    public abstract String getDbType();

    /**
     * Returns the next value in the given sequence.
     * 
     * @param seq the name of the sequence.
     * @return The next sequence value.
     */
    public abstract String getNextSequenceValue(String seq)
        throws MocaException;

    /**
     * Takes a name, so a rollback can later refer to this savepoint by that name.
     */
    public abstract void setSavepoint(String sptName) throws SQLException;

    /**
     * The two executeSQL forms differ only in how bind arguments are passed: by map or as varargs.
     */
    public abstract MocaResults executeSQL(String sql,
        Map<String, ?> argMap) throws MocaException;

    public abstract MocaResults executeSQL(String sql,
        MocaArgument... args) throws MocaException;
}
