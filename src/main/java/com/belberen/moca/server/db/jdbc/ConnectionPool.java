package com.belberen.moca.server.db.jdbc;

import com.belberen.moca.server.db.nodb.PoolListener;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.springframework.jdbc.datasource.AbstractDataSource;

/**
 * A pool of at most a maximum number of connections to one database. A connection given out is
 * a proxy ({@link PooledHandler}) whose close returns the connection to the pool (committed), or
 * drops it when it failed and the listener no longer validates it; its statements are timed
 * ({@link StatementHandler}). The listener initializes each new connection and resets each one
 * given out. When all connections are in use a caller waits up to 30 seconds for one.
 */
public class ConnectionPool extends AbstractDataSource implements ConnectionPoolStatistics {

    /**
     * @param properties the driver's connection properties (user, password), given to the
     *        listener's modifyConnectionProperties first (no session name)
     */
    public ConnectionPool(String url, Properties properties, int maxConnections, PoolListener listener) {
        _url = url;
        // The properties are changed once here and then used for every new connection.
        _properties = listener.modifyConnectionProperties(properties, null);
        _maxConnections = maxConnections;
        _listener = listener;
    }

    @Override
    public Connection getConnection() throws SQLException {
        // take holds the lock, but reset runs outside it, so a slow reset does not hold up other
        // callers.
        Connection conn = take();
        try {
            _listener.reset(conn);
        }
        catch (SQLException e) {
            // This gives back the slot the failed connection held before the raw connection is
            // closed.
            _dropFromPool(conn);
            conn.close();
            throw e;
        }
        ConnectionStatistics stats;
        synchronized (this) {
            stats = _stats.get(conn);
        }
        // Each checkout gets a new proxy, and the raw connection is never handed out.
        return (Connection) Proxy.newProxyInstance(ConnectionPool.class.getClassLoader(),
            new Class<?>[] {Connection.class}, new PooledHandler(this, conn, _listener, stats));
    }

    /**
     * Not supported: the pool's connections all sign in as the configured user.
     */
    @Override
    public Connection getConnection(String username, String password) throws SQLException {
        throw new SQLException("The connection pool has no connections of other users");
    }

    @Override
    public int getMaxConnections() {
        return _maxConnections;
    }

    /**
     * @return the most connections in use at once
     */
    @Override
    public synchronized int getPeakConnections() {
        return _peak;
    }

    /**
     * @return the statistics of each open connection
     */
    public synchronized Map<Connection, ConnectionStatistics> getConnectionStatistics() {
        return Collections.unmodifiableMap(new HashMap<Connection, ConnectionStatistics>(_stats));
    }

    /**
     * Closes the free connections; the ones in use are closed when they come back.
     */
    public synchronized void close() {
        // From here on, a connection that comes back is closed instead of being kept.
        _closed = true;
        while (!_free.isEmpty()) {
            close(_free.pop());
        }
    }

    /**
     * A connection given out comes back to be used again.
     */
    synchronized void _returnToPool(Connection conn) {
        _inUse--;
        if (_closed) {
            close(conn);
        }
        else {
            _free.push(conn);
        }
        // This wakes callers waiting in take.
        notifyAll();
    }

    /**
     * A connection given out leaves the pool; the caller closes it.
     */
    synchronized void _dropFromPool(Connection conn) {
        // The count is lowered only while the connection is still tracked, so dropping it twice
        // does not lower _inUse twice.
        if (_stats.remove(conn) != null) {
            _inUse--;
            notifyAll();
        }
    }

    private synchronized Connection take() throws SQLException {
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        // Capacity counts every open connection, free or in use. The loop checks again after each
        // wakeup; with a maximum of 20 and all 20 out, a caller waits up to 30 seconds.
        while (_free.isEmpty() && _stats.size() >= _maxConnections) {
            long left = end - System.currentTimeMillis();
            if (_closed || left <= 0) {
                throw new SQLException(_closed ? "The connection pool is closed"
                        : "No database connection is free: all " + _maxConnections + " are in use");
            }
            try {
                wait(left);
            }
            catch (InterruptedException e) {
                // The interrupt flag is restored so callers can still see it.
                Thread.currentThread().interrupt();
                throw new SQLException("Interrupted while waiting for a database connection", e);
            }
        }
        // ArrayDeque push and poll both use the head, so the connection returned most recently is
        // reused first.
        Connection conn = _free.poll();
        if (conn == null) {
            // The connection is opened while the lock is held, so other callers wait while it
            // connects.
            conn = DriverManager.getConnection(_url, _properties);
            try {
                _listener.initialize(conn);
            }
            catch (SQLException e) {
                // A connection that fails to initialize is never tracked and takes no slot.
                close(conn);
                throw e;
            }
            // Tracking the connection makes it count toward the maximum.
            _stats.put(conn, new ConnectionStatistics());
        }
        _inUse++;
        _peak = Math.max(_peak, _inUse);
        return conn;
    }

    private void close(Connection conn) {
        // Removing it from the map frees its slot. A failing close is ignored.
        _stats.remove(conn);
        try {
            conn.close();
        }
        catch (SQLException e) {
            // gone already
        }
    }

    private static final long WAIT_MILLIS = 30000;

    private final String _url;
    private final Properties _properties;
    private final int _maxConnections;
    private final PoolListener _listener;
    private final Deque<Connection> _free = new ArrayDeque<Connection>();
    private final Map<Connection, ConnectionStatistics> _stats = new HashMap<Connection, ConnectionStatistics>();
    private int _inUse;
    private int _peak;
    private boolean _closed;
}
