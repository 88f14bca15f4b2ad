package com.belberen.moca.server;

import com.belberen.moca.MocaException;
import com.belberen.moca.server.db.DBAdapter;
import com.belberen.moca.server.exec.RequestContext;
import com.belberen.moca.server.exec.ServerContext;
import com.belberen.moca.server.exec.SessionContext;
import com.belberen.moca.server.legacy.NativeProcessPool;
import com.belberen.moca.server.profile.CommandUsage;

/**
 * An interface that creates contexts objects that execute and manipulate
 * requests and sessions.
 *
 */
public interface ServerContextFactory {
    
    /**
     * Creates a new {@link ServerContext}, associating it with the passed 
     * {@link RequestContext} and {@link SessionContext} objects.
     * @param request the request this context uses.  Cannot be
     * <tt>null</tt>
     * @param session the session this context uses.  Cannot be 
     * <tt>null</tt>.
     * @return the new {@link ServerContext}
     */
    public ServerContext newContext(RequestContext request, 
            SessionContext session);
    
    /**
     * Associate a {@link RequestContext} with a {@link SessionContext}.
     * This creates relationship between the {@link RequestContext} and
     * {@link SessionContext} in order for them to work in-sync.
     * @param request the request this context uses.  Cannot be
     * <tt>null</tt>
     * @param session the session this context uses.  Cannot be 
     * <tt>null</tt>.
     */
    public void associateContext(RequestContext request, 
            SessionContext session);
    
    /**
     * Initializes the {@link ServerContextFactory} from the current 
     * System Variables.  Should be called first thing after all variables
     * have been added.
     * @throws SystemConfigurationException if there was a misconfiguration
     * in the system variables that made it impossible to properly initialized
     * the server.
     */
    public void initialize() throws SystemConfigurationException;
    
    /**
     * Restarts the {@link ServerContextFactory}.  This may cause the system
     * to run some initialization and shutdown logic.  Note that some
     * items can be configured while the system is running.  Those items
     * will not be able to reconfigure until this method is called.
     * @param force <tt>true</tt> if this should force a restart, even if
     * there is no configuration change detected.  <tt>false</tt> otherwise.
     * @throws MocaException 
     */
    public void restart(boolean force) throws MocaException;
    
    /**
     * Gets the native process pool.
     * @return the native process pool
     */
    public NativeProcessPool getNativePool();
    
    /**
     * Gets the database adapter producing {@link Connection}s this server
     * is using.
     * @return the {@link DBAdapter} being used
     */
    public DBAdapter getDBAdapter();
    
    /**
     * Provides access to the {@link CommandUsage} metrics
     * @return the {@link CommandUsage} object holding all metrics of command
     * usage
     */
    public CommandUsage getCommandUsage();
    
    /**
     * Retrieves a hook that is provided by this factory.  This hook 
     * contains an instance of the class used to operate the hook, or 
     * <tt>null</tt> if the hook is not included.
     * @param <T> hook type (must be interface only)
     * @param hookKey a {@link Class} that represents the interface being 
     * hooked
     * @return the instance of the implemented hook class or <tt>null</tt>
     * if nothing is registered to the hook
     */
    public <T> T getHook(Class<T> hookKey);
    
    /**
     * Closes the {@link ServerContextFactory}, this will free resources
     * such as Connection Pools.
     */
    public void close();
}
