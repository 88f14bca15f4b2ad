package com.belberen.moca.server.db.jdbc;

/**
 * The size figures of a database connection pool.
 */
public interface ConnectionPoolStatistics {

    public int getMaxConnections();

    public int getPeakConnections();
}
