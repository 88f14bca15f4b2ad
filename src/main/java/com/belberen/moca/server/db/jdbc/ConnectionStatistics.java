package com.belberen.moca.server.db.jdbc;

/**
 * What is known about the use of one database connection.
 */
public class ConnectionStatistics {

    public void setLastSQL(String sql) {
        _lastSQL = sql;
    }

    /**
     * volatile, so a value set on one thread is seen by readers on other threads.
     */
    private volatile String _lastSQL;
}
