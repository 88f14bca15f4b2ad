/*
 * Wraps a database transaction for one server context, opened lazily, together with attributes and
 * hooks that belong to that transaction. The first call that needs the connection asks the
 * DBAdapter for a new MocaTransaction: getConnection, executeSQL, setSavepoint, the named
 * rollbackDB and getNextSequenceValue all do this. commitDB and the no-argument rollbackDB do
 * nothing until a transaction exists. commit, rollback and close all end in complete, which clears
 * the hooks and attributes and then tells each hook the outcome, so neither carries over into the
 * next transaction. close also drops the transaction, so a later call opens a fresh one.
 */
package com.belberen.moca.server.exec;

import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaRuntimeException;
import com.belberen.moca.MocaType;
import com.belberen.moca.TransactionHook;
import com.belberen.moca.exceptions.MocaDBException;
import com.belberen.moca.server.db.BindList;
import com.belberen.moca.server.db.BindMode;
import com.belberen.moca.server.db.DBAdapter;
import com.belberen.moca.server.db.MocaTransaction;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The transaction of one server context: a {@link MocaTransaction} of the
 * context's DBAdapter, with the transaction attributes and hooks that last
 * until the next commit or rollback. SQL given to executeSQL takes
 * <code>:name</code> binds, filled from the arguments of that name.
 */
public class DefaultTransactionManager implements TransactionManager {

    public DefaultTransactionManager(ServerContext context, DBAdapter adapter) {
        _context = context;
        _adapter = adapter;
    }

    @Override
    public void addTransactionHook(TransactionHook hook) {
        // Hooks run in the order they were added. The list does not check for duplicates, so a
        // hook added twice is called twice.
        _hooks.add(hook);
    }

    @Override
    public Object getTransactionAttribute(String attrName) {
        return _attributes.get(attrName);
    }

    @Override
    public void setTransactionAttribute(String attrName, Object attrValue) {
        // An attribute lasts only until the next commit, rollback or close, because each of these
        // clears this map through complete.
        _attributes.put(attrName, attrValue);
    }

    @Override
    public void removeTransactionAttribute(String attrName) {
        _attributes.remove(attrName);
    }

    @Override
    public void commitDB() throws SQLException {
        // When no transaction has been opened there is nothing to commit, so the call does nothing
        // and does not open one.
        if (_transaction != null) {
            _transaction.commit();
        }
    }

    @Override
    public void rollbackDB() throws SQLException {
        if (_transaction != null) {
            _transaction.rollback();
        }
    }

    /**
     * Runs the hooks' beforeCommit (a failure rolls back instead), commits,
     * then runs their afterCompletion and ends the transaction's attributes.
     */
    @Override
    public void commit() throws MocaException {
        try {
            // Loops over a copy, so a hook's beforeCommit may add more hooks without a
            // ConcurrentModificationException. Hooks added this way are not called before this
            // commit, but they are still passed to afterCompletion.
            for (TransactionHook hook : new ArrayList<TransactionHook>(_hooks)) {
                hook.beforeCommit(_context.getComponentContext());
            }
            commitDB();
        }
        catch (SQLException e) {
            // A failed commit becomes a rollback, so the hooks receive afterCompletion with false.
            // The SQL error is then wrapped as a MocaDBException.
            rollback();
            throw new MocaDBException(e);
        }
        catch (MocaException | RuntimeException e) {
            rollback();
            throw e;
        }
        // Reached only after the hooks and the database commit have all succeeded, so the hooks
        // are told success is true.
        complete(true);
    }

    @Override
    public void rollback() throws MocaException {
        try {
            rollbackDB();
        }
        catch (SQLException e) {
            // The hooks are completed with false even when the database rollback fails, so hooks
            // and attributes are cleared before the error propagates.
            complete(false);
            throw new MocaDBException(e);
        }
        complete(false);
    }

    @Override
    public Connection getConnection() {
        try {
            // Opens the transaction if none exists. A SQLException becomes an unchecked
            // MocaRuntimeException, because this method declares no checked exception.
            return transaction().getConnection();
        }
        catch (SQLException e) {
            throw new MocaRuntimeException(MocaDBException.UNKNOWN_ERROR_CODE,
                "Unable to connect to the database: " + e.getMessage(), e);
        }
    }

    @Override
    public void rollbackDB(String name) throws SQLException {
        // Unlike the no-argument rollbackDB, this opens a transaction if none exists before
        // rolling back to the named savepoint.
        transaction().rollback(name);
    }

    @Override
    public String getDbType() {
        return _adapter.getDBType().name();
    }

    @Override
    public String getNextSequenceValue(String sequenceName) throws MocaException {
        try {
            return _adapter.getNextSequenceValue(transaction(), sequenceName, _context.currentCommandPath());
        }
        catch (SQLException e) {
            throw new MocaDBException(e);
        }
    }

    @Override
    public void setSavepoint(String name) throws SQLException {
        transaction().setSavepoint(name);
    }

    @Override
    public MocaResults executeSQL(String sqlStatement, Map<String, ?> args) throws MocaException {
        // Each bind takes its type from MocaType.forValue applied to its value. A null map means
        // the statement gets no binds.
        BindList binds = new BindList();
        if (args != null) {
            for (Map.Entry<String, ?> arg : args.entrySet()) {
                binds.add(arg.getKey(), MocaType.forValue(arg.getValue()), arg.getValue());
            }
        }
        return execute(sqlStatement, binds);
    }

    @Override
    public MocaResults executeSQL(String sqlStatement, MocaArgument... args) throws MocaException {
        BindList binds = new BindList();
        // The arguments keep their declared types instead of having types inferred from their
        // values.
        for (MocaArgument arg : args) {
            binds.add(arg.getName(), arg.getType(), arg.getValue());
        }
        return execute(sqlStatement, binds);
    }

    /**
     * Runs SQL in this transaction, the context's status showing SQL execution meanwhile.
     */
    MocaResults execute(String sql, BindList binds) throws MocaException {
        // The previous status is saved so the finally block can restore it whether the SQL
        // succeeds or throws.
        ServerContextStatus status = _context.getCurrentStatus();
        _context.setCurrentStatus(ServerContextStatus.SQL_EXECUTION);
        // The statement is recorded before it runs, so getLastStatement returns it even when it
        // fails.
        _lastStatement = sql;
        try {
            return _adapter.executeSQL(_context, transaction(), sql, binds, BindMode.VAR, false,
                _context.currentCommandPath(), -1);
        }
        catch (SQLException e) {
            throw new MocaDBException(e);
        }
        finally {
            _context.setCurrentStatus(status);
        }
    }

    String getLastStatement() {
        return _lastStatement;
    }

    /**
     * Rolls back and closes the database connection; the manager may be used again.
     */
    void close() {
        try {
            if (_transaction != null) {
                _transaction.close();
            }
        }
        catch (SQLException e) {
            _logger.warn("Unable to close the database connection", e);
        }
        finally {
            // Cleared in finally, so even a failed close leaves no transaction behind and the next
            // use opens a new one through transaction().
            _transaction = null;
            // Closing counts as an unsuccessful completion, so the hooks receive false.
            complete(false);
        }
    }

    boolean hasTransaction() {
        return _transaction != null;
    }

    private MocaTransaction transaction() {
        if (_transaction == null) {
            _transaction = _adapter.newTransaction();
        }
        return _transaction;
    }

    private void complete(boolean success) {
        // The hooks and attributes are copied and cleared before any hook is called. A hook that
        // adds a hook or sets an attribute during afterCompletion therefore places it in the next
        // transaction.
        List<TransactionHook> hooks = new ArrayList<TransactionHook>(_hooks);
        _hooks.clear();
        _attributes.clear();
        for (TransactionHook hook : hooks) {
            try {
                hook.afterCompletion(_context.getComponentContext(), success);
            }
            catch (Exception e) {
                _logger.warn("Transaction hook failed after completion", e);
            }
        }
    }

    private final ServerContext _context;
    private final DBAdapter _adapter;
    private final List<TransactionHook> _hooks = new ArrayList<TransactionHook>();
    private final Map<String, Object> _attributes = new HashMap<String, Object>();
    private MocaTransaction _transaction;
    private String _lastStatement;
    private static final Logger _logger = LogManager.getLogger(DefaultTransactionManager.class);
}
