/*
 * Adapts a DefaultServerContext to the component-facing MocaContext and DatabaseTool interfaces by
 * forwarding calls to that context, its transaction manager, its session or its request. It keeps
 * no state of its own beyond the server context. Trace settings are stored on the session's
 * TraceState, and log and trace output go to one class-wide logger. The execute methods lead back
 * into the server context, which pushes a frame holding the arguments for the command's run.
 */
package com.belberen.moca.server.exec;

import com.belberen.moca.DatabaseTool;
import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaValue;
import com.belberen.moca.TransactionHook;
import com.belberen.moca.server.log.MocaLayout;
import com.belberen.moca.server.log.TraceState;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Map;

import javax.transaction.xa.XAResource;

import org.apache.log4j.FileAppender;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The MOCA context that components of a {@link DefaultServerContext} get. It is
 * also the context's {@link DatabaseTool}.
 * <code>executeCommand</code> runs a command apart from the caller's stack
 * variables, <code>executeInline</code> lets it see them. SQL run through
 * <code>executeSQL</code> takes <code>:name</code> binds, filled from the arguments.
 */
public class DefaultMocaContext implements MocaContext, DatabaseTool {

    /**
     * Package-private; DefaultServerContext's constructor creates one and passes itself, so the
     * two objects refer to each other.
     */
    DefaultMocaContext(DefaultServerContext context) {
        _context = context;
    }

    @Override
    public Connection getConnection() {
        // The transaction manager is fetched on each call rather than cached, because a
        // REQUIRES_NEW command swaps in a manager of its own while it runs; the connection comes
        // from whichever transaction is current.
        return _context.getTransactionManager().getConnection();
    }

    @Override
    public String getDbType() {
        // Returns the constant name of the DBType reported by the factory's DB adapter.
        return _context.getDbType().name();
    }

    @Override
    @Deprecated
    public Object getVariable(String key) {
        // Goes through the one-argument getStackVariable, so the name matches case-insensitively
        // from the top frame; an absent variable gives null, not a MocaValue holding null.
        MocaValue value = getStackVariable(key);
        return value == null ? null : value.getValue();
    }

    @Override
    @Deprecated
    public boolean isVariableAvailable(String key) {
        return _context.isVariableAvailable(key);
    }

    @Override
    public MocaValue getStackVariable(String key) {
        // true here means ignore case; the search starts at the top frame and continues down until
        // it reaches an isolated frame.
        return _context.getVariable(key, true);
    }

    @Override
    public MocaValue getStackVariable(String key, boolean searchParents) {
        // A null level starts at the top frame, and searchParents false becomes directOnly true,
        // which limits the search to that frame alone; case is ignored either way.
        return _context.getVariable(key, null, !searchParents);
    }

    @Override
    public String getSystemVariable(String key) {
        return _context.getSystemVariable(key);
    }

    @Override
    public void putSystemVariable(String key, String value) {
        _context.putSystemVariable(key, value);
    }

    @Override
    public void removeSystemVariable(String key) {
        _context.removeSystemVariable(key);
    }

    @Override
    public String getRegistryValue(String name) {
        // Same as passing ignoreUserSettings false.
        return _context.getRegistryValue(name, false);
    }

    @Override
    public String getRegistryValue(String name, boolean ignoreUserSettings) {
        return _context.getRegistryValue(name, ignoreUserSettings);
    }

    @Override
    public void enlistResource(XAResource xaResource) throws MocaException {
        // Always throws, whatever resource is passed.
        throw new UnimplementedOperationException("XA resources cannot join MOCA transactions here");
    }

    @Override
    public MocaResults executeCommand(String aCmd) throws MocaException {
        // With null arguments the new frame starts empty and, not being inline, is isolated, so
        // the command sees none of the caller's stack variables.
        return _context.execute(aCmd, null, false);
    }

    @Override
    public MocaResults executeInline(String aCmd) throws MocaException {
        // Inline, so the new frame is not isolated and lookups fall through to the caller's
        // frames.
        return _context.execute(aCmd, null, true);
    }

    @Override
    public MocaResults executeCommand(String aCmd, Map<String, ?> argMap) throws MocaException {
        // The server context turns each map entry into a MocaArgument before running the command
        // in a new frame.
        return _context.executeCommand(aCmd, argMap, false);
    }

    @Override
    public MocaResults executeInline(String aCmd, Map<String, ?> argMap) throws MocaException {
        return _context.executeCommand(aCmd, argMap, true);
    }

    @Override
    public MocaResults executeCommand(String aCmd, MocaArgument... listArgs) throws MocaException {
        // Arrays.asList wraps the varargs array, and its arguments are added to the new frame in
        // array order.
        return _context.execute(aCmd, Arrays.asList(listArgs), false);
    }

    @Override
    public MocaResults executeInline(String aCmd, MocaArgument... listArgs) throws MocaException {
        return _context.execute(aCmd, Arrays.asList(listArgs), true);
    }

    @Override
    @Deprecated
    public void logError(String msg) {
        _logger.error(msg);
    }

    @Override
    @Deprecated
    public void logWarning(String msg) {
        _logger.warn(msg);
    }

    @Override
    @Deprecated
    public void logInfo(String msg) {
        _logger.info(msg);
    }

    @Override
    @Deprecated
    public void logDebug(String msg) {
        _logger.debug(msg);
    }

    @Override
    @Deprecated
    public void logUpdate(String msg) {
        // Updates have no level of their own and are logged at info.
        _logger.info(msg);
    }

    @Override
    public void trace(int key, String msg) {
        // Trace lines go to the class logger at debug, and only when the session's trace state
        // reports tracing enabled.
        if (traceEnabled(key)) {
            _logger.debug(msg);
        }
    }

    @Override
    public void trace(String msg) {
        // Uses trace key 1.
        trace(1, msg);
    }

    @Override
    public boolean traceEnabled(int traceLevel) {
        return traceState().isEnabled();
    }

    @Override
    public void setTraceLevel(int traceLevel) {
        // The level is stored on the session's TraceState, so it holds for later trace calls made
        // through this session.
        traceState().setLevel(traceLevel);
    }

    @Override
    public void setTraceLevel(String traceLevel) {
        traceState().setLevel(traceLevel);
    }

    @Override
    public void setTraceFile(String fileName) {
        setTraceFile(fileName, false);
    }

    @Override
    public void setTraceFile(String fileName, boolean append) {
        try {
            // The log4j FileAppender constructor opens the file, so a path that cannot be opened
            // raises IOException before setAppender is reached.
            traceState().setAppender(new FileAppender(new MocaLayout(TRACE_PATTERN), fileName, append));
        }
        catch (IOException e) {
            // The session then keeps whatever appender it had before; the failure only shows up in
            // this log.
            _logger.error("Unable to trace to " + fileName, e);
        }
    }

    @Override
    public void removeTransactionAttribute(String name) {
        _context.removeTransactionAttribute(name);
    }

    @Override
    public Object getTransactionAttribute(String name) {
        return _context.getTransactionAttribute(name);
    }

    @Override
    public void setTransactionAttribute(String name, Object value) {
        _context.setTransactionAttribute(name, value);
    }

    @Override
    @Deprecated
    public void removeSessionAttribute(String name) {
        _context.getSession().removeAttribute(name);
    }

    @Override
    @Deprecated
    public Object getSessionAttribute(String name) {
        return _context.getSession().getAttribute(name);
    }

    @Override
    @Deprecated
    public void setSessionAttribute(String name, Object value) {
        _context.getSession().putAttribute(name, value);
    }

    @Override
    public void removeRequestAttribute(String name) {
        _context.getRequest().removeAttribute(name);
    }

    @Override
    public Object getRequestAttribute(String name) {
        return _context.getRequest().getAttribute(name);
    }

    @Override
    public void setRequestAttribute(String name, Object value) {
        _context.getRequest().putAttribute(name, value);
    }

    @Override
    public void addTransactionHook(TransactionHook hook) {
        // The hook joins the transaction manager that is current at the time, which during a
        // REQUIRES_NEW command is that command's own.
        _context.getTransactionManager().addTransactionHook(hook);
    }

    @Override
    public void commit() throws MocaException {
        _context.commit();
    }

    @Override
    public void rollback() throws MocaException {
        _context.rollback();
    }

    @Override
    public EditableResults newResults() {
        return _context.newResults();
    }

    @Override
    public MocaArgument[] getArgs() {
        return getArgs(false);
    }

    @Override
    public MocaArgument[] getArgs(boolean includecurr) {
        // The server context returns a fresh array of the top frame's arguments, those of the
        // command running.
        return _context.getCommandArgs(false, includecurr);
    }

    /**
     * @return null: the results of earlier commands are not kept
     */
    @Override
    public MocaResults getLastResults(int history) {
        return null;
    }

    @Override
    public MocaResults executeSQL(String sql, Map<String, ?> argMap) throws MocaException {
        // Sent straight to the transaction manager, so the statement joins the current transaction
        // and its binds come only from argMap, not from stack variables.
        return _context.getTransactionManager().executeSQL(sql, argMap);
    }

    @Override
    public MocaResults executeSQL(String sql, MocaArgument... listArgs) throws MocaException {
        return _context.getTransactionManager().executeSQL(sql, listArgs);
    }

    @Override
    public DatabaseTool getDb() {
        // This object is its own DatabaseTool, so no second instance is made.
        return this;
    }

    @Override
    public void rollbackDB(String name) throws SQLException {
        _context.rollbackDB(name);
    }

    @Override
    public String getNextSequenceValue(String seq) throws MocaException {
        return _context.getNextSequenceValue(seq);
    }

    @Override
    public void setSavepoint(String sptName) throws SQLException {
        _context.setSavepoint(sptName);
    }

    private TraceState traceState() {
        // Looked up on every call rather than cached, so trace settings always act on the session
        // the server context holds.
        return _context.getSession().getTraceState();
    }

    /**
     * Layout pattern for the lines written to a trace file set through setTraceFile.
     */
    private static final String TRACE_PATTERN = "%-3t %-4.4S %1.1p %d{ABSOLUTE} (%-10.10c{1}) %s%m%n";

    /**
     * Target of every forwarded call; set once in the constructor.
     */
    private final DefaultServerContext _context;
    /**
     * One logger shared by all instances, used for both log and trace output.
     */
    private static final Logger _logger = LogManager.getLogger(DefaultMocaContext.class);
}
