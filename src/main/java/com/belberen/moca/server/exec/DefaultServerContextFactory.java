package com.belberen.moca.server.exec;

import com.belberen.moca.MocaException;
import com.belberen.moca.client.HttpMocaConnection;
import com.belberen.moca.client.MocaConnection;
import com.belberen.moca.exceptions.UnexpectedException;
import com.belberen.moca.server.NullManagedLibraryAdapter;
import com.belberen.moca.server.ServerContextFactory;
import com.belberen.moca.server.ServerUtils;
import com.belberen.moca.server.SystemConfigurationException;
import com.belberen.moca.server.db.DBAdapter;
import com.belberen.moca.server.db.JDBCAdapter;
import com.belberen.moca.server.legacy.NativeProcessPool;
import com.belberen.moca.server.log.MocaLogger;
import com.belberen.moca.server.managed.ManagedLibraryAdapter;
import com.belberen.moca.server.profile.CommandUsage;
import com.belberen.moca.server.profile.NullCommandUsage;
import com.belberen.moca.server.repository.CommandRepository;
import com.belberen.moca.server.repository.ComponentLevel;
import com.belberen.moca.server.repository.file.Mbuild;
import com.belberen.moca.server.session.MocaSessionManager;

import java.sql.SQLException;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Makes {@link DefaultServerContext}s sharing one system context, DBAdapter and
 * command repository. A repository not given is read with
 * {@link Mbuild#getCommandRepository()} when first needed.
 */
public class DefaultServerContextFactory implements ServerContextFactory, RemoteConnectionFactory {

    public DefaultServerContextFactory(SystemContext sys, DBAdapter dbAdapter,
            CommandRepository repository) {
        _sys = sys;
        _dbAdapter = dbAdapter;
        _repository = repository;
        // Recorded so restart drops and rereads only a repository read here, keeping one that was
        // given.
        _repositoryGiven = repository != null;
        _nativePool = new NativeProcessPool(sys);
    }

    /**
     * A factory on a {@link JDBCAdapter} configured by the registry.
     */
    public DefaultServerContextFactory(SystemContext sys) throws SystemConfigurationException {
        this(sys, new JDBCAdapter(sys), null);
    }

    @Override
    public ServerContext newContext(RequestContext request, SessionContext session) {
        // A missing request or session is replaced by a fresh one; the default session is named
        // "server".
        request = request != null ? request : new RequestContext();
        session = session != null ? session : new LocalSessionContext("server");
        associateContext(request, session);
        return new DefaultServerContext(this, request, session);
    }

    /**
     * Binds the session's trace state to the thread that runs the request.
     */
    @Override
    public void associateContext(RequestContext request, SessionContext session) {
        MocaLogger._localTraceState.set(session.getTraceState());
    }

    /**
     * Reads the command repository and initializes its levels.
     */
    @Override
    public void initialize() throws SystemConfigurationException {
        CommandRepository repository = getCommandRepository();
        // A failing level stops the levels after it, and the context is still closed.
        ServerContext ctx = newContext(new RequestContext(), new LocalSessionContext("initialize"));
        try {
            for (ComponentLevel level : repository.getLevels()) {
                initializeLevel(ctx, level);
            }
        }
        finally {
            ctx.close();
        }
    }

    /**
     * Reads the command repository again (unless it was given) and initializes it.
     */
    @Override
    public void restart(boolean force) throws MocaException {
        synchronized (this) {
            if (!_repositoryGiven) {
                // Only the reset is locked; the synchronized getCommandRepository called by
                // initialize reads the repository again.
                _repository = null;
            }
        }
        try {
            initialize();
        }
        catch (SystemConfigurationException e) {
            // The configuration error becomes a MocaException with the UnexpectedException code.
            throw new MocaException(UnexpectedException.CODE, "Restart failed: " + e.getMessage(), e);
        }
    }

    /**
     * @return an empty pool: native libraries are not available to this server
     */
    @Override
    public NativeProcessPool getNativePool() {
        return _nativePool;
    }

    @Override
    public DBAdapter getDBAdapter() {
        return _dbAdapter;
    }

    @Override
    public CommandUsage getCommandUsage() {
        return _commandUsage;
    }

    /**
     * @return null: no hooks are registered with this factory
     */
    @Override
    public <T> T getHook(Class<T> hookKey) {
        return null;
    }

    /**
     * Connects to the server at the URL <code>name</code> as the user of the
     * hint USR_ID, with a remote session ID of the server's session manager.
     */
    @Override
    public MocaConnection getConnection(String name, Map<String, String> initializationHints) {
        MocaSessionManager sessions = ServerUtils.globalAttribute(MocaSessionManager.class);
        // The USR_ID hint becomes the user of the remote session; without it, null is passed.
        return new HttpMocaConnection(name, sessions.createRemote(initializationHints.get("USR_ID")));
    }

    @Override
    public void close() {
        try {
            _dbAdapter.close();
        }
        catch (SQLException e) {
            // A failure to close is logged, not thrown.
            _logger.warn("Unable to close the database adapter", e);
        }
    }

    public synchronized CommandRepository getCommandRepository() {
        if (_repository == null) {
            // Read once under the lock, even when several threads ask at the same time; restart
            // clears it for a new read.
            _repository = Mbuild.getCommandRepository();
        }
        return _repository;
    }

    SystemContext getSystemContext() {
        return _sys;
    }

    /**
     * Prepares a component level to run: a level of managed (.NET) components
     * gets its library loaded; Java levels need nothing.
     */
    public static void initializeLevel(ServerContext ctx, ComponentLevel level)
            throws SystemConfigurationException {
        // A null or empty namespace means there is no library to load.
        if (level.getNamespace() != null && !level.getNamespace().isEmpty()) {
            try {
                ctx.getManagedLibraryAdapter().initializeLibrary(ctx, level.getName(), level.getNamespace());
            }
            catch (MocaException e) {
                throw new SystemConfigurationException("Unable to initialize the component level "
                        + level.getName() + ": " + e.getMessage(), e);
            }
        }
    }

    /**
     * @return the script adapter stored as the global attribute of its class
     *         name, else a groovy one
     */
    synchronized ScriptAdapter getScriptAdapter() {
        if (_scriptAdapter == null) {
            // The adapter is chosen on the first call and kept. An attribute that is not a
            // ScriptAdapter throws ClassCastException.
            Object adapter = _sys.getAttribute(ScriptAdapter.class.getName());
            _scriptAdapter = adapter != null ? (ScriptAdapter) adapter : new GroovyScriptAdapter();
        }
        return _scriptAdapter;
    }

    ManagedLibraryAdapter getManagedLibraryAdapter() {
        return _managedAdapter;
    }

    private final SystemContext _sys;
    private final DBAdapter _dbAdapter;
    private final boolean _repositoryGiven;
    private final NativeProcessPool _nativePool;
    private final CommandUsage _commandUsage = new NullCommandUsage();
    private final ManagedLibraryAdapter _managedAdapter = new NullManagedLibraryAdapter();
    private CommandRepository _repository;
    private ScriptAdapter _scriptAdapter;
    private static final Logger _logger = LogManager.getLogger(DefaultServerContextFactory.class);
}
