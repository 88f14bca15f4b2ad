/*
 * Pairs a JDBC connection with a name; both are fixed at construction and only read back through
 * the two getters.
 */
package com.belberen.moca.server.db;

import java.sql.Connection;

/**
 * Represents a named connection
 *
 */
public class NamedConnection {
    private final Connection _conn;
    private final String _name;
    
    public NamedConnection(final Connection conn, final String name) {
        _conn = conn;
        _name = name;
    }
    
    public Connection getConnection() {
        return _conn;
    }
    
    public String getName() {
        return _name;
    }
}
