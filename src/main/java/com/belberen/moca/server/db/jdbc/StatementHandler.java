/*
 * Acts as a reflective proxy handler around a JDBC statement, passing every call to the wrapped
 * delegate. For execute, executeUpdate and executeQuery it records the SQL text on the connection
 * statistics and times the call with a shared timer. It feeds the elapsed milliseconds into a
 * process-wide ranked probe of the slowest queries. Any returned ResultSet is wrapped in a
 * ProbeResultSet that carries the same SQL. Probe settings are read once when the class loads, and
 * the first constructed handler registers the probe.
 */
package com.belberen.moca.server.db.jdbc;

import com.belberen.mad.client.MadMetrics;
import com.belberen.mad.client.MadName;
import com.belberen.mad.client.MadTimerContext;
import com.belberen.mad.client.MadTimerWithContext;
import com.belberen.mad.client.MadUtil;
import com.belberen.moca.mad.CoreRankedProbe;
import com.belberen.moca.mad.MonitoringUtils;
import com.belberen.moca.server.ServerUtils;
import com.belberen.util.AbstractInvocationHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class StatementHandler extends AbstractInvocationHandler {
    
    /**
     * SQL fixed when the handler is created; when null, the SQL is taken from the first argument
     * of the execute call instead.
     */
    private final String _sql; 
    private final ConnectionStatistics _stats;
    private final Object _delegate;
    
    private static final MadTimerWithContext _sqlTimer;
    private final static int _size;
    private final static int _clearSeconds;
    private final static int _reportInterval;
    private final static Integer _sqlLengthLimit;
    private final static CoreRankedProbe _top5SqlProbe;
    private final static MadName _rankProbeName;
    private final static AtomicBoolean _probeLatch;
    
    /* Singleton to handle tracking metrics for slowest queries */
    static {
        Integer sizeInt;
        try {
            sizeInt = Integer.valueOf(ServerUtils.globalContext().getConfigurationElement(
                    "server.slowest-sql-probe-size", "5"));
        }
        catch (NumberFormatException e) {
            sizeInt = 5;
        }
        // The rank size is capped at 20, so a configured 50 becomes 20.
        if (sizeInt > 20) {
            sizeInt = 20;
        }
        
        Integer reportInt;
        try {
            reportInt = Integer.valueOf(ServerUtils.globalContext().getConfigurationElement(
                "server.slowest-sql-probe-interval", "300"));
        }
        catch (NumberFormatException e) {
            reportInt = 300;
        }
        
        Integer sqlLengthLimit;
        try {
            sqlLengthLimit = Integer.valueOf(ServerUtils.globalContext().getConfigurationElement(
                    "server.slowest-sql-probe-sql-limit", "2000"));
        }
        catch (NumberFormatException e) {
            sqlLengthLimit = 2000;
        }
        _size = sizeInt;
        _reportInterval = reportInt;
        // With the default interval of 300, clearing uses 900.
        _clearSeconds = reportInt * 3;
        _sqlLengthLimit = sqlLengthLimit;
        
        _sqlTimer =  MadMetrics.getFactory().newTimerWithContext(
                MonitoringUtils.name("SQL-Executions", "all-requests-timer"));
        _top5SqlProbe = new CoreRankedProbe(_size, _reportInterval, TimeUnit.MILLISECONDS, _clearSeconds);
        _rankProbeName =  MadUtil.name("com.belberen.moca", "SQL-Executions",
                "slowest-queries");
        // Starts true so that only the first constructor call registers the probe.
        _probeLatch = new AtomicBoolean(true);
    }

    @Override
    protected Object proxyInvoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Set the last SQL String if execute is called.  This includes
        // prepared statements and statements executed directly.
        String methodName = method.getName();
        MadTimerContext tCtx = null;
        String sql = null;
        if (methodName.equals("execute") || methodName.equals("executeUpdate") || 
            methodName.equals("executeQuery")) {
            // A stored SQL string wins over the call argument; with neither, tCtx stays null and
            // the finally block records nothing.
            if (_sql != null) {
                sql = _sql;
                _stats.setLastSQL(sql);
                tCtx = _sqlTimer.time(sql);
            }
            else if (args.length > 0) {
                // String.valueOf turns a non-String first argument into text as well.
                sql = String.valueOf(args[0]);
                _stats.setLastSQL(sql);
                tCtx = _sqlTimer.time(sql);
            }
        }
        try {
            Object possibleResultSet = method.invoke(_delegate, args);
            // If we have a result set, we need to wrap to proxy it also
            if (possibleResultSet instanceof ResultSet) {
                possibleResultSet = 
                    new com.belberen.moca.server.db.jdbc.ProbeResultSet(sql, (ResultSet)possibleResultSet);
            }
            
            return possibleResultSet;
        }
        catch (InvocationTargetException e) {
            // Unwraps the reflection wrapper so callers see the delegate's own exception, such as
            // an SQLException.
            throw e.getCause();
        }
        finally {
            // Runs after both normal returns and thrown exceptions, so failed statements are timed
            // and ranked too.
            if (tCtx != null) {
                long sqlTime = tCtx.stop();
                // The conversion truncates, so 1,999,999 ns counts as 1 ms.
                long msTime = TimeUnit.MILLISECONDS.convert(sqlTime, TimeUnit.NANOSECONDS);
                // Truncation to the limit is done only when the probe will accept the time; a
                // 2500-character statement with the default limit keeps its first 2000 characters.
                if (_top5SqlProbe.willUpdate(msTime, TimeUnit.MILLISECONDS))
                    _top5SqlProbe.update(msTime, TimeUnit.MILLISECONDS,  sql.length() < _sqlLengthLimit ? sql : sql.substring(0,  _sqlLengthLimit));
            }
        }
    }

    public StatementHandler(String sql, ConnectionStatistics stats, Object delegate) {
        _sql = sql;
        _stats = stats;
        _delegate = delegate;
        // getAndSet returns true for exactly one caller, even across threads, so the probe is
        // registered once.
        if (_probeLatch.getAndSet(false)) {
            MadMetrics.getFactory().register(_rankProbeName, _top5SqlProbe);
        }
    }
}
