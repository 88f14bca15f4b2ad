/*
 * Holds the execution state of one MOCA server context: the frame stack for argument and result
 * lookup, the stack of defined commands running, the current transaction manager, per-context
 * command overrides, the last error and the command path. execute parses command text, pushes a
 * frame and unwinds to its depth afterwards, while executeDefinedCommand wraps each command and
 * its triggers, swapping in a fresh transaction manager for REQUIRES_NEW commands and restoring
 * the caller's in a finally block. System variables resolve through request, then session, then
 * system context. The DefaultMocaContext built in the constructor forwards component calls back
 * here, so both share the same frames and transaction.
 */
package com.belberen.moca.server.exec;

import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaOperator;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.MocaValue;
import com.belberen.moca.RowIterator;
import com.belberen.moca.SimpleResults;
import com.belberen.moca.exceptions.UnexpectedException;
import com.belberen.moca.server.CommandInterceptor;
import com.belberen.moca.server.DefaultMessageResolver;
import com.belberen.moca.server.ServerUtils;
import com.belberen.moca.server.db.BindList;
import com.belberen.moca.server.db.DBType;
import com.belberen.moca.server.dispatch.MessageResolver;
import com.belberen.moca.server.legacy.NativeLibraryAdapter;
import com.belberen.moca.server.managed.ManagedLibraryAdapter;
import com.belberen.moca.server.parse.MocaParser;
import com.belberen.moca.server.profile.CommandPath;
import com.belberen.moca.server.profile.CommandPathElement;
import com.belberen.moca.server.repository.Command;
import com.belberen.moca.server.repository.MocaCommandRepository;
import com.belberen.moca.server.repository.TransactionType;
import com.belberen.moca.server.repository.Trigger;

import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The server context of {@link DefaultServerContextFactory}: a stack of frames,
 * each holding the arguments of the command run at that level and, once the
 * command returned, its columns and current row (for the commands piped after
 * it). A variable is looked up from the top frame down, in each frame in the
 * row's columns first, then in the arguments; the first match wins. A frame
 * pushed for a non-inline command execution ends the search.
 */
public class DefaultServerContext implements ServerContext {

    /**
     * The bottom frame is pushed as isolated, and neither popStack nor execute ever removes it, so
     * top() always has a frame to return.
     */
    DefaultServerContext(DefaultServerContextFactory factory, RequestContext request,
            SessionContext session) {
        _factory = factory;
        _request = request;
        _session = session;
        _transactionManager = new DefaultTransactionManager(this, factory.getDBAdapter());
        _moca = new DefaultMocaContext(this);
        _frames.add(new Frame(true));
    }

    @Override
    public MocaContext getComponentContext() {
        return _moca;
    }

    @Override
    public TransactionManager getTransactionManager() {
        return _transactionManager;
    }

    @Override
    public EditableResults newResults() {
        return new SimpleResults();
    }

    @Override
    public void pushStack() {
        // Frames pushed here are not isolated, so lookups continue into the frames below.
        _frames.add(new Frame(false));
    }

    @Override
    public void popStack(boolean clearError) {
        // With only the bottom frame left nothing is popped, but the error is still cleared if
        // asked.
        if (_frames.size() > 1) {
            _frames.remove(_frames.size() - 1);
        }
        if (clearError) {
            _lastError = null;
        }
    }

    @Override
    public void setColumns(MocaResults results) {
        top().columns = results;
        // Resetting the row means columns found before setRow is called yield null values.
        top().row = null;
    }

    @Override
    public void setRow(RowIterator rows) {
        top().row = rows;
    }

    /**
     * The command of a frame is not kept: nothing asks for it.
     */
    @Override
    public void setCommand(ExecutableComponent command) {
    }

    @Override
    public void clearArgs() {
        top().args.clear();
    }

    @Override
    public void addArg(String name, MocaOperator operator, MocaValue val) {
        // A null value becomes a STRING argument with a null value instead of failing.
        top().args.add(new MocaArgument(name, operator, val == null ? MocaType.STRING : val.getType(),
            val == null ? null : val.getValue()));
    }

    @Override
    public MocaException getLastError() {
        return _lastError;
    }

    @Override
    public void setError(MocaException exc) {
        _lastError = exc;
    }

    @Override
    public void fixErrorState() {
        _lastError = null;
    }

    @Override
    public void clearError() {
        _lastError = null;
    }

    @Override
    public StackLevel getStackLevel() {
        // Captured once, so the returned level does not follow later pushes or pops; with only the
        // bottom frame it is 0.
        final int level = _frames.size() - 1;
        return new StackLevel() {
            @Override
            public int getLevel() {
                return level;
            }

            @Override
            public String toString() {
                return String.valueOf(level);
            }
        };
    }

    @Override
    public MocaValue getVariable(String name, boolean ignoreCase) {
        // Searches from the top frame without the directOnly stop, so only an isolated frame ends
        // the walk.
        return toValue(find(name, ignoreCase, _frames.size() - 1, false));
    }

    /**
     * @param level the frame number to search from (0 is the bottom), null for the top
     */
    @Override
    public MocaValue getVariable(String name, String level, boolean directOnly) {
        // Case is always ignored on this path.
        return toValue(find(name, true, frameOf(level), directOnly));
    }

    @Override
    public MocaArgument getVariableAsArgument(String name, boolean ignoreCase,
            boolean createNullArgument) {
        MocaArgument arg = find(name, ignoreCase, _frames.size() - 1, false);
        // With createNullArgument a missing name yields an EQ argument of type STRING with a null
        // value, never null.
        return arg == null && createNullArgument ? new MocaArgument(name, MocaOperator.EQ, MocaType.STRING, null)
                : arg;
    }

    @Override
    public MocaArgument getVariableAsArgument(String name, String level, boolean strict,
            boolean matchCase) {
        // strict becomes directOnly, so only the starting frame is searched; matchCase is inverted
        // into find's ignoreCase.
        return find(name, !matchCase, frameOf(level), strict);
    }

    @Override
    public boolean isVariableAvailable(String name) {
        return find(name, true, _frames.size() - 1, false) != null;
    }

    /**
     * @return the arguments of the top frame: those of the command running
     */
    @Override
    public MocaArgument[] getCommandArgs(boolean hints, boolean vars) {
        List<MocaArgument> args = top().args;
        // toArray gives a new array, so callers may change it without affecting the frame, though
        // the MocaArgument objects themselves are shared.
        return args.toArray(new MocaArgument[args.size()]);
    }

    /**
     * @return the request's, else the session's, else the process environment's
     *         variable
     */
    @Override
    public String getSystemVariable(String name) {
        String value = _request.getVariable(name);
        if (value == null) {
            value = _session.getVariable(name);
        }
        return value != null ? value : _factory.getSystemContext().getVariable(name);
    }

    @Override
    public void putSystemVariable(String name, String value) {
        // Written to the session only, so a request variable of the same name still wins in
        // getSystemVariable.
        _session.putVariable(name, value);
    }

    @Override
    public void removeSystemVariable(String name) {
        // Removed from both layers, so afterwards a value in the system context, if any, shows
        // through.
        _request.removeVariable(name);
        _session.removeVariable(name);
    }

    @Override
    public String getRegistryValue(String entryName, boolean local) {
        // Read from the system context's configuration elements by entry name.
        return _factory.getSystemContext().getConfigurationElement(entryName);
    }

    @Override
    public void removeTransactionAttribute(String name) {
        _transactionManager.removeTransactionAttribute(name);
    }

    @Override
    public Object getTransactionAttribute(String name) {
        return _transactionManager.getTransactionAttribute(name);
    }

    @Override
    public void setTransactionAttribute(String name, Object object) {
        _transactionManager.setTransactionAttribute(name, object);
    }

    @Override
    public CompiledScript compileScript(String script, String language) throws MocaException {
        // The innermost running command goes to the compiler, or null when no defined command
        // runs, since ArrayDeque.peek returns null on an empty deque.
        return _factory.getScriptAdapter().compile(script, _running.peek());
    }

    @Override
    public MocaResults executeScript(CompiledScript script) throws MocaException {
        // Scripts run against the component context, so their calls come back into this server
        // context.
        return script.execute(_moca);
    }

    @Override
    public Object evaluateScript(CompiledScript script) throws MocaException {
        return script.evaluate(_moca);
    }

    @Override
    public MocaResults executeSQLWithVars(String sql) throws MocaException {
        return executeSQLWithVars(sql, null);
    }

    /**
     * Runs SQL whose <code>@name</code> references are bound from the stack.
     */
    @Override
    public MocaResults executeSQLWithVars(String sql, String commandName) throws MocaException {
        BindList binds = new BindList();
        // The same BindList is passed to both calls, so whatever binds are recorded while
        // rewriting the SQL are those the statement runs with.
        return _transactionManager.execute(SQLUnit.bindVariables(sql, this, binds), binds);
    }

    @Override
    public MocaResults executeNamedCommand(String name, boolean format) throws MocaException {
        // mustExist true makes an unknown name throw CommandNotFoundException rather than return
        // null; an override interceptor set for the name runs instead of the repository command.
        return lookupNamedCommand(name, true).execute(this);
    }

    /**
     * Runs command text with the arguments in a frame of their own.
     *
     * @param inline <code>true</code> if the command sees the variables of the
     *        stack below (the boolean is the inline flag, as callers use it)
     */
    @Override
    public MocaResults executeCommand(String command, Map<String, ?> args, boolean inline)
            throws MocaException {
        List<MocaArgument> list = new ArrayList<MocaArgument>();
        // A null map runs the command with an empty frame; entries become arguments in the map's
        // iteration order.
        if (args != null) {
            for (Map.Entry<String, ?> arg : args.entrySet()) {
                list.add(new MocaArgument(arg.getKey(), arg.getValue()));
            }
        }
        return execute(command, list, inline);
    }

    /**
     * Runs the command apart from the stack below; remote arguments are not
     * used, as commands only run locally.
     */
    @Override
    public MocaResults executeCommandWithRemoteContext(String command, Collection<MocaArgument> args,
            Collection<MocaArgument> remoteArgs) throws MocaException {
        return execute(command, args, false);
    }

    /**
     * Runs the command on the server at the URL remoteDefinition, as this
     * context's user.
     */
    @Override
    public MocaResults executeRemote(String remoteDefinition, String command) throws MocaException {
        // The only variable passed to the remote connection is USR_ID, resolved request, then
        // session, then system context.
        return _factory.getConnection(remoteDefinition,
            Collections.singletonMap("USR_ID", getSystemVariable("USR_ID"))).executeCommand(command);
    }

    /**
     * Runs the command on each of the comma-separated systems (server URLs), one
     * after the other: this server (registry server.url) itself, the others
     * through {@link #executeRemote}.
     *
     * @return one row per system: system, status (0 or the error code) and
     *         resultset
     */
    @Override
    public MocaResults executeParallel(String systems, String command, boolean startNewThread)
            throws MocaException {
        EditableResults res = newResults();
        res.addColumn("system", MocaType.STRING);
        res.addColumn("status", MocaType.INTEGER);
        res.addColumn("resultset", MocaType.RESULTS);
        // Both sides go through trimUrl: with server.url "host:4500", the entry "host:4500/" runs
        // locally. If server.url is unset, local is empty and every entry goes remote, since a
        // trimmed non-empty entry never equals it.
        String local = trimUrl(getRegistryValue("server.url", false));
        for (String system : systems.split(",")) {
            system = system.trim();
            // Blank entries, as in "a,,b", are skipped and get no row.
            if (system.isEmpty()) {
                continue;
            }
            MocaResults results = null;
            int status = 0;
            try {
                // The local run is isolated from the caller's frames, the same as executeCommand.
                results = trimUrl(system).equalsIgnoreCase(local) ? execute(command, null, false)
                    : executeRemote(system, command);
            }
            catch (MocaException e) {
                // A MocaException only sets the status and leaves resultset null, so the remaining
                // systems still run; any other exception ends the loop and propagates.
                status = e.getErrorCode();
            }
            res.addRow();
            // The system column holds the entry as trimmed, trailing slash included.
            res.setValue("system", system);
            res.setValue("status", status);
            res.setValue("resultset", results);
        }
        return res;
    }

    @Override
    public void commit() throws MocaException {
        _transactionManager.commit();
    }

    @Override
    public void rollback() throws MocaException {
        _transactionManager.rollback();
    }

    @Override
    public DBType getDbType() {
        return _factory.getDBAdapter().getDBType();
    }

    @Override
    public String getNextSequenceValue(String sequenceName) throws MocaException {
        return _transactionManager.getNextSequenceValue(sequenceName);
    }

    @Override
    public NativeLibraryAdapter getNativeLibraryAdapter() throws MocaException {
        // Always throws, with UnexpectedException's code.
        throw new MocaException(UnexpectedException.CODE, "Native code support not enabled.");
    }

    @Override
    public ManagedLibraryAdapter getManagedLibraryAdapter() {
        return _factory.getManagedLibraryAdapter();
    }

    /**
     * Runs SQL with <code>:name</code> binds in this context's transaction;
     * database errors come as MocaExceptions with the negated error code.
     */
    @Override
    public MocaResults executeSQL(String sqlStatement, BindList bind, boolean dontCache,
            boolean includeHeaders) throws SQLException, MocaException {
        return _transactionManager.execute(sqlStatement, bind);
    }

    @Override
    public void commitDB() throws SQLException {
        _transactionManager.commitDB();
    }

    @Override
    public void rollbackDB() throws SQLException {
        _transactionManager.rollbackDB();
    }

    @Override
    public void setSavepoint(String name) throws SQLException {
        _transactionManager.setSavepoint(name);
    }

    @Override
    public void rollbackDB(String name) throws SQLException {
        _transactionManager.rollbackDB(name);
    }

    /**
     * Rolls back what was not committed, releases the connection and unbinds
     * this context from the thread if it is bound.
     */
    @Override
    public void close() {
        _transactionManager.close();
        // Unbinds only when this context is the thread's current one, so another context bound to
        // the thread stays bound.
        if (ServerUtils.getCurrentContextNullable() == this) {
            ServerUtils.removeCurrentContext();
        }
    }

    @Override
    public void setCurrentStatus(ServerContextStatus status) {
        _status = status;
    }

    @Override
    public ServerContextStatus getCurrentStatus() {
        return _status;
    }

    @Override
    public boolean hasKeepalive() {
        return false;
    }

    @Override
    public String getLastStatementInitiated() {
        return _transactionManager.getLastStatement();
    }

    @Override
    public SessionContext getSession() {
        return _session;
    }

    @Override
    public MessageResolver getMessageResolver() {
        return MESSAGE_RESOLVER;
    }

    @Override
    public CommandPath currentCommandPath() {
        return _path;
    }

    /**
     * Runs the command, then its triggers in list order, in the current frame
     * (so triggers see the command's arguments). A command of transaction type
     * REQUIRES_NEW runs with its triggers in a transaction of its own, committed
     * when they succeed and rolled back when they fail; the caller's waits.
     *
     * @return the command's results
     */
    @Override
    public MocaResults executeDefinedCommand(final Command command, List<Trigger> scripts)
            throws MocaException {
        // The caller's path is saved so the finally block restores it whatever the outcome.
        CommandPath caller = _path;
        _path = new CommandPath(caller, new CommandPathElement() {
            @Override
            public String getName() {
                return command.getName();
            }

            @Override
            public String getGroup() {
                return command.getLevel() == null ? null : command.getLevel().getName();
            }

            @Override
            public String getType() {
                return command.getType().name();
            }

            private static final long serialVersionUID = 1L;
        });
        // Pushed before the command runs, so lookups and script compiles inside it treat it as the
        // running command; popped in finally.
        _running.push(command);
        DefaultTransactionManager callerTransaction = _transactionManager;
        boolean ownTransaction = command.getTransactionType() == TransactionType.REQUIRES_NEW;
        if (ownTransaction) {
            // The caller's manager is kept in callerTransaction; meanwhile every method here that
            // uses _transactionManager works on the new one.
            _transactionManager = new DefaultTransactionManager(this, _factory.getDBAdapter());
        }
        try {
            MocaResults res = command.execute(this);
            if (scripts != null) {
                for (Trigger trigger : scripts) {
                    trigger.execute(this);
                }
            }
            if (ownTransaction) {
                // Committed only after the command and every trigger succeed, so in an own
                // transaction a trigger failure also rolls back the command's work.
                _transactionManager.commit();
            }
            return res;
        }
        catch (MocaException | RuntimeException e) {
            if (ownTransaction) {
                // The rollback runs before the finally block closes the manager, and the original
                // exception is rethrown unchanged.
                _transactionManager.rollback();
            }
            throw e;
        }
        finally {
            if (ownTransaction) {
                // Closed first, then the caller's manager is put back, so later calls go to the
                // caller's transaction again.
                _transactionManager.close();
                _transactionManager = callerTransaction;
            }
            _running.pop();
            _path = caller;
        }
    }

    /**
     * A name starting with <code>^</code> finds the definition of the next lower
     * level than the command running.
     */
    @Override
    public ExecutableComponent lookupNamedCommand(String commandName, boolean mustExist)
            throws CommandNotFoundException {
        boolean override = commandName.startsWith("^");
        // Example: "^list users" loses the caret, is normalized, bypasses any interceptor and
        // reaches resolveCommand with override true and the running command.
        String name = MocaCommandRepository.normalizeName(override ? commandName.substring(1) : commandName);
        // Overrides are keyed by normalized name, the same form overrideCommand stores.
        final CommandInterceptor interceptor = override ? null : _overrides.get(name);
        if (interceptor != null) {
            return new ExecutableComponent() {
                @Override
                public MocaResults execute(ServerContext exec) throws MocaException {
                    // The interceptor gets the component context of whichever server context runs
                    // the wrapper, not necessarily this one.
                    return interceptor.intercept(exec.getComponentContext());
                }
            };
        }
        try {
            return _factory.getCommandRepository().resolveCommand(name, override, _running.peek());
        }
        catch (CommandNotFoundException e) {
            // With mustExist false a missing command yields null.
            if (mustExist) {
                throw e;
            }
            return null;
        }
    }

    @Override
    public boolean hasTransaction() {
        return _transactionManager.hasTransaction();
    }

    @Override
    public void logDebug(Object message) {
        _logger.debug(message);
    }

    @Override
    public RequestContext getRequest() {
        return _request;
    }

    @Override
    public void overrideCommand(String name, CommandInterceptor command) {
        // Normalized the same way lookupNamedCommand normalizes, so its lookups find the entry.
        _overrides.put(MocaCommandRepository.normalizeName(name), command);
    }

    @Override
    public void clearOverriddenCommands() {
        _overrides.clear();
    }

    /**
     * Statement timeouts are not supported by the DBAdapter; the value is ignored.
     */
    @Override
    public void setDbStatementTimeout(int timeout) {
    }

    /**
     * Parses and runs command text in a new frame holding the arguments.
     *
     * @param inline <code>false</code> to hide the variables of the frames below
     */
    MocaResults execute(String text, Collection<MocaArgument> args, boolean inline)
            throws MocaException {
        // Parsing comes before the frame is pushed, so a parse error leaves the stack unchanged.
        CommandSequence sequence = new MocaParser(text).parse();
        // Not inline means isolated: lookups made inside stop at this frame.
        Frame frame = new Frame(!inline);
        if (args != null) {
            frame.args.addAll(args);
        }
        _frames.add(frame);
        // depth counts the frames including the new one.
        int depth = _frames.size();
        try {
            MocaResults res = sequence.execute(this);
            // A null result becomes an empty SimpleResults, so callers never get null.
            return res == null ? newResults() : res;
        }
        finally {
            // Removes this frame and any frames above it left unpopped, even on exception.
            // Example: 1 frame before gives depth 2; if the sequence leaves 4 frames, the loop
            // pops back to 1.
            while (_frames.size() >= depth) {
                _frames.remove(_frames.size() - 1);
            }
        }
    }

    private MocaArgument find(String name, boolean ignoreCase, int from, boolean directOnly) {
        // Example: frames 0 (isolated), 1 and 2 with from 2 search 2, then 1, then 0, and stop
        // there; had frame 1 been isolated, frame 0 would not be searched.
        for (int i = from; i >= 0; i--) {
            Frame frame = _frames.get(i);
            MocaResults columns = frame.columns;
            if (columns != null) {
                // Columns come before arguments, so a column of the piped result hides an argument
                // of the same name in that frame.
                for (int c = 0; c < columns.getColumnCount(); c++) {
                    String column = columns.getColumnName(c);
                    if (ignoreCase ? column.equalsIgnoreCase(name) : column.equals(name)) {
                        // A new EQ argument each time; before setRow its value is null.
                        return new MocaArgument(column, MocaOperator.EQ, columns.getColumnType(c),
                            frame.row == null ? null : frame.row.getValue(c));
                    }
                }
            }
            for (MocaArgument arg : frame.args) {
                if (ignoreCase ? arg.getName().equalsIgnoreCase(name) : arg.getName().equals(name)) {
                    return arg;
                }
            }
            // directOnly stops after the first frame searched; an isolated frame is searched
            // itself but ends the walk.
            if (directOnly || frame.isolated) {
                break;
            }
        }
        return null;
    }

    private int frameOf(String level) {
        int top = _frames.size() - 1;
        // A level above the top is clamped: with 3 frames, level "5" gives 2. A negative level
        // makes find search nothing and return null; non-numeric text throws
        // NumberFormatException.
        return level == null ? top : Math.min(top, Integer.parseInt(level.trim()));
    }

    private static MocaValue toValue(MocaArgument arg) {
        return arg == null ? null : new MocaValue(arg.getType(), arg.getValue());
    }

    private static String trimUrl(String url) {
        // Null becomes empty and only one trailing slash is removed, so "host:4500//" becomes
        // "host:4500/".
        url = url == null ? "" : url.trim();
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    private Frame top() {
        return _frames.get(_frames.size() - 1);
    }

    /**
     * One level of the stack.
     */
    private static class Frame {
        Frame(boolean isolated) {
            this.isolated = isolated;
        }

        /**
         * True for the bottom frame and for frames of non-inline executions.
         */
        final boolean isolated;
        final List<MocaArgument> args = new ArrayList<MocaArgument>();
        /**
         * Set by setColumns once the frame's command has returned; while null only the arguments
         * are searched.
         */
        MocaResults columns;
        RowIterator row;
    }

    private final DefaultServerContextFactory _factory;
    private final RequestContext _request;
    private final SessionContext _session;
    /**
     * Not final: replaced for the duration of a REQUIRES_NEW command.
     */
    private DefaultTransactionManager _transactionManager;
    private final DefaultMocaContext _moca;
    /**
     * Index 0 is the bottom frame and the last element the top.
     */
    private final List<Frame> _frames = new ArrayList<Frame>();
    /**
     * The head of the deque is the innermost defined command running.
     */
    private final Deque<Command> _running = new ArrayDeque<Command>();
    /**
     * Keyed by normalized command name; emptied by clearOverriddenCommands.
     */
    private final Map<String, CommandInterceptor> _overrides = new HashMap<String, CommandInterceptor>();
    /**
     * One slot: setError overwrites it, and fixErrorState, clearError and popStack(true) each
     * clear it.
     */
    private MocaException _lastError;
    /**
     * Null until the first defined command runs; restored to the caller's path each time a command
     * returns.
     */
    private CommandPath _path;
    /**
     * volatile, so a status set by one thread is seen by other threads reading it.
     */
    private volatile ServerContextStatus _status = ServerContextStatus.INACTIVE;

    /**
     * One resolver shared by all contexts.
     */
    private static final MessageResolver MESSAGE_RESOLVER = new DefaultMessageResolver();
    private static final Logger _logger = LogManager.getLogger(DefaultServerContext.class);
}
