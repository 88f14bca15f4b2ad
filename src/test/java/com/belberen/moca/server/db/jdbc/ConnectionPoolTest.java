/*
 * Checks how connections go back into the pool. Each test builds a pool over its own H2 in-memory
 * database in Oracle mode. It takes connections from the pool, then unwraps the proxy of each one
 * to reach the real JDBC connection underneath. Comparing those real connections shows whether a
 * closed connection was handed out again, or dropped and replaced by a new one.
 */
package com.belberen.moca.server.db.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belberen.moca.server.db.nodb.PoolListener;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import org.junit.Test;

/**
 * The pool's rules: a connection comes back committed and is used again; one that failed is
 * validated when it comes back and dropped when that fails.
 */
public class ConnectionPoolTest {

    @Test
    public void closedConnectionIsCommittedAndUsedAgain() throws Exception {
        // The first statement is the validation query. "dual" resolves here because H2 runs in
        // Oracle mode.
        ConnectionPool pool = pool("reuse", "select 1 from dual");
        Connection first = pool.getConnection();
        Connection other = pool.getConnection();
        // Nothing commits these statements, so the row becomes visible to the other connection
        // only if close() commits.
        first.createStatement().execute("create table t (a int)");
        first.createStatement().execute("insert into t values (1)");
        // The real connection is read before close() so it can be compared with the one the pool
        // hands out next.
        Connection real = real(first);
        first.close();
        try (ResultSet rs = other.createStatement().executeQuery("select count(*) from t")) {
            rs.next();
            assertEquals(1, rs.getInt(1));
        }
        // The next request gets the same real connection back. The peak is 2 because both
        // connections were out at the same time.
        assertSame(real, real(pool.getConnection()));
        assertEquals(2, pool.getPeakConnections());
    }

    @Test
    public void failedConnectionThatValidatesIsUsedAgain() throws Exception {
        ConnectionPool pool = pool("valid", "select 1 from dual");
        Connection conn = pool.getConnection();
        // The failed prepare marks this pooled connection as having had an error, so close() has
        // to validate it.
        Connection real = withError(conn);
        conn.close();
        assertSame(real, real(pool.getConnection()));
    }

    @Test
    public void failedConnectionThatDoesNotValidateIsDropped() throws Exception {
        // The validation query names a table that does not exist, so validating the failed
        // connection fails.
        ConnectionPool pool = pool("invalid", "select 1 from no_such_table");
        Connection conn = pool.getConnection();
        Connection real = withError(conn);
        conn.close();
        // A dropped connection is closed, removed from the statistics map, and replaced by a
        // different real connection on the next request.
        assertTrue(real.isClosed());
        assertFalse(pool.getConnectionStatistics().containsKey(real));
        assertNotSame(real, real(pool.getConnection()));
    }

    /**
     * Each database name gives a separate in-memory database. DB_CLOSE_DELAY=-1 keeps its data
     * alive while its connections are closed and reopened.
     */
    private static ConnectionPool pool(String db, String validation) {
        Properties props = new Properties();
        props.setProperty("user", "sa");
        return new ConnectionPool("jdbc:h2:mem:" + db + ";MODE=Oracle;DB_CLOSE_DELAY=-1", props, 2,
            new DefaultPoolListener(validation, PoolListener.UNSPECIFIED_TRANSACTION_ISOLATION));
    }

    /**
     * H2 reports the missing table when the statement is prepared, so the SQLException comes from
     * prepareStatement itself. fail() catches the case where no error is raised.
     */
    private static Connection withError(Connection conn) {
        try {
            conn.prepareStatement("select * from no_such_table");
            fail();
        }
        catch (SQLException e) {
            // the connection had an error
        }
        return real(conn);
    }

    /**
     * Pooled connections are java.lang.reflect proxies whose invocation handler is a
     * PooledHandler, and that handler holds the real connection.
     */
    private static Connection real(Connection pooled) {
        return ((PooledHandler) Proxy.getInvocationHandler(pooled)).getRealConnection();
    }
}
