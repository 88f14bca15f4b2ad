/*
 * Stores sessions as UserAuthentication rows through a DAO. Each operation wraps its DAO work in a
 * SessionDataCallable, submits it to a thread pool and blocks until it finishes, so callers see
 * synchronous behaviour. On the worker thread, the callable creates its own ServerContext and
 * installs it as current. It runs the work, then commits, or rolls back on failure. It always
 * closes the context and clears it again. Worker exceptions reach the caller wrapped in
 * RuntimeException, and an interrupted wait becomes MocaInterruptedException.
 */
package com.belberen.moca.server.session;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaInterruptedException;
import com.belberen.moca.server.ServerContextFactory;
import com.belberen.moca.server.ServerUtils;
import com.belberen.moca.server.exec.ServerContext;
import com.belberen.moca.server.session.dao.UserAuthenticationDAO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Implementation of {@link MocaSessionManager} that manages the persistence of
 * UserAuthentication entities as backed by a database and Hibernate repository.
 */
public class DatabaseMocaSessionManager extends BaseMocaSessionManager {
    
    public DatabaseMocaSessionManager(String myDomain,
            String[] trustedDomains,
            int remoteWindowSecs,
            boolean allowLegacySessions,
            UserAuthenticationDAO dao,
            ServerContextFactory contextFactory, String salt) {
        super(myDomain, trustedDomains, remoteWindowSecs, allowLegacySessions, salt);
        
        this._dao = dao;
        this._contextFactory = contextFactory;
        
        // A cached pool creates threads on demand and reuses idle ones. Because every caller
        // blocks on get(), the number of live workers follows the number of concurrent callers.
        this._executor = Executors.newCachedThreadPool();
    }
    
    @Override
    protected boolean checkSession(final String sessionId) {
        _logger.debug("Validating Session ID: {}", sessionId);
        // The label passed to executeCallable only tags the debug log if the work fails.
        boolean exists = executeCallable(new SessionDataCallable<Boolean>() {
            @Override
            protected Boolean execute() {
                return _dao.exists(sessionId);
            }
        }, "CHECK-SESSION").booleanValue();

        if (exists) {
            return true;
        }
        _logger.debug("Invalid Session ID: {}", sessionId);
        return false;
    }

    @Override
    protected void saveSession(final String sessionId, final SessionData data) {
        executeCallable(new SessionDataCallable<Object>() {
            @Override
            protected SessionData execute() {
                // The session data is converted to an entity, which also serialises its
                // environment map to JSON. The flush pushes the insert to the database before
                // call() commits.
                UserAuthentication userAuth = UserAuthenticationConversionUtil.convert(data);
                _dao.persist(userAuth);
                _dao.flush();
                return null;
            }
        }, "SAVE-SESSION");
    }

    @Override
    public SessionData getSessionData(final String sessionId) {
        return executeCallable(new SessionDataCallable<SessionData>() {
            @Override
            protected SessionData execute() {
                UserAuthentication userAuth = _dao.read(sessionId);
                // A missing session yields null, but call() still commits the (empty) transaction.
                if (userAuth == null) {
                    return null;
                }
                // The access time is updated on the managed entity and flushed in the same
                // transaction. The conversion runs afterwards, so the returned SessionData already
                // carries the new time.
                userAuth.setLastAccessedDate(new Date());
                _dao.flush();
                return UserAuthenticationConversionUtil.convert(userAuth);
            }
        }, "READ-SESSION");
    }

    @Override
    protected void removeSession(final String sessionId) {
        executeCallable(new SessionDataCallable<Object>() {
            @Override
            protected SessionData execute() {
                _dao.delete(sessionId);
                return null;
            }
        }, "REMOVE-SESSION");
    }

    @Override
    public List<SessionData> getAllSessionData() {
        return executeCallable(new SessionDataCallable<List<SessionData>>() {
            @Override
            protected List<SessionData> execute() {
                List<UserAuthentication> userAuths = _dao.readAll();
                // An empty result returns a fresh list rather than the DAO's own list.
                if (userAuths.isEmpty()) {
                    return new ArrayList<SessionData>();
                }
                
                // The list is presized to the row count, since each row gives exactly one
                // SessionData.
                List<SessionData> allData = new ArrayList<SessionData>(userAuths.size());
                for (UserAuthentication userAuth : userAuths) {
                    allData.add(UserAuthenticationConversionUtil.convert(userAuth));
                }
                
                return allData;
            }
        }, "READ-ALL-SESSIONS");
    }
    
    private <T> T executeCallable(Callable<T> callable, String operationLabel) {
        try {
            // The caller thread waits here for the worker. Only the callable's own ServerContext
            // is used for the DAO work.
            return _executor.submit(callable).get();
        }
        catch (InterruptedException e1) {
            // The submitted task is not cancelled, so it may still run to completion after the
            // caller gives up.
            throw new MocaInterruptedException(e1);
        }
        catch (ExecutionException e) {
            // The cause is the exception thrown from call(), so for example a DAO failure is
            // logged and rethrown unchecked, with the ExecutionException layer removed.
            _logger.debug("Exception raised by executeCallable() during [" + operationLabel + "] operation", e.getCause());
            throw new RuntimeException(e.getCause());
        }
    }

    @Override
    protected void finalize() {
        // The pool is shut down only when this manager is garbage-collected. shutdown() stops new
        // submissions but lets tasks already submitted finish.
        _executor.shutdown();
    }
    
    private final ExecutorService _executor;
    
    private final ServerContextFactory _contextFactory;
    
    private final UserAuthenticationDAO _dao;
    
    static final Logger _logger = LogManager.getLogger(DatabaseMocaSessionManager.class);
    
    /**
     * The class is non-static, so every instance reads the enclosing manager's _contextFactory and
     * _dao.
     */
    private abstract class SessionDataCallable<T> implements Callable<T> {

        @Override
        public T call() throws Exception {
            /* Each callable manages its own ServerContext instance to keep the
               DAO's infrastructure logic separate from the ServerContext
               execution handling. */
            ServerContext context = _contextFactory.newContext(null, null);
            // The context must be current before execute() runs, so the DAO work inside it uses
            // this context.
            ServerUtils.setCurrentContext(context);

            T response = null;

            try {
                response = execute();
                // Commit happens only when execute() returns normally; an exception skips it and
                // goes to rollback.
                context.commit();
            }
            catch (Exception e) {
                _logger.debug("Exception raised by the SessionDataCallable", e);

                try {
                    // A rollback failure is only logged, so the caller receives the original
                    // exception from execute() rather than the rollback error.
                    context.rollback();
                }
                catch (MocaException me) {
                    _logger.debug("MOCA failed to rollback", me);
                }
                throw e;
            }
            finally {
                // This runs on success and on failure, so a pooled worker thread is never left
                // holding a closed or stale current context for its next task.
                context.close();
                ServerUtils.setCurrentContext(null);
            }
            
            return response;
        }

        /**
         * Subclasses put only the DAO work here; the transaction and context handling stay in
         * call().
         */
        protected abstract T execute();
    }
}
