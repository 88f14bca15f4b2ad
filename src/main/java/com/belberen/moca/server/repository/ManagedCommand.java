/*
 * Runs one method of a managed library as a server command. The argument values come from the
 * server context, the type name comes from the component level's namespace plus the configured
 * class name, and the call goes to the context's ManagedLibraryAdapter along with a
 * DefaultManagedContextAdapter. Failures reach callers as MocaException or UnexpectedException,
 * while interruptions pass through unchanged.
 */
package com.belberen.moca.server.repository;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaInterruptedException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaRuntimeException;
import com.belberen.moca.exceptions.UnexpectedException;
import com.belberen.moca.server.exec.ServerContext;
import com.belberen.moca.server.managed.DefaultManagedContextAdapter;
import com.belberen.moca.server.managed.ManagedLibraryAdapter;

import org.apache.log4j.Logger;

/**
 * Represents interface to the managed library
 * 
 */
public class ManagedCommand extends Command {
    private static final long serialVersionUID = -1432685583421483143L;

    public ManagedCommand(String name, ComponentLevel level) {
        super(name, level);
    }
    
    public String getClassName() {
        return _className;
    }

    public void setClassName(String className) {
        this._className = className;
    }

    public String getMethod() {
        return _method;
    }

    public void setMethod(String method) {
        this._method = method;
    }

    @Override
    public CommandType getType() {
        return CommandType.MANAGED_METHOD;
    }

    @Override
    protected MocaResults executeWithContext(ServerContext ctx) throws MocaException {

        // Arguments are resolved outside the try, so a failure here propagates without the debug
        // logging or wrapping below.
        Object[] args = getArgs(ctx);
        
        ManagedLibraryAdapter libAdapter = ctx.getManagedLibraryAdapter();
        try {
            // For example, namespace "a.b" and class name "Svc" give the type name "a.b.Svc"; the
            // level name is passed separately as the library name.
            String typeName = getLevel().getNamespace() + "." + _className;
            _logger.debug("Calling managed method: " + typeName + "." + this._method);
            MocaResults res = libAdapter.callFunction(
                new DefaultManagedContextAdapter(ctx),
                    getLevel().getName(), typeName, this._method, getArgNames(),
                    getArgTypes(), args);
            _logger.debug("Managed method " + this._method + " returned OK ");
            return res;
        } catch (MocaInterruptedException e) {
            _logger.debug("Managed method " + this._method + " returned status: "
                + e.getErrorCode(), e);
            throw e;
        } catch (MocaRuntimeException e) {
            _logger.debug("Managed method " + this._method + " returned status: "
                + e.getErrorCode(), e);
            // An unchecked MOCA error is wrapped into the checked MocaException that this method
            // declares.
            throw new MocaException(e);
        } catch (MocaException e) {
            _logger.debug("Managed method " + this._method + " returned status: "
                + e.getErrorCode(), e);
            throw e;
        } catch (RuntimeException e) {
            _logger.debug("Managed method " + this._method + " threw exception: " + e, e);
            // Any other runtime failure from the managed call surfaces as UnexpectedException.
            throw new UnexpectedException(e);
        }
    }
    
    /**
     * @return The argument names for this command.
     */
    private synchronized String[] getArgNames() {
        // The names are built once, in the iteration order of getArguments(), and then cached; the
        // method is synchronized so that concurrent executions don't fill the array at the same
        // time.
        if (_argNames == null) {
            this._argNames = new String[getArguments().size()];
            int i = 0;
            for(ArgumentInfo arg : getArguments()) {
                this._argNames[i] = arg.getName();
                i++;
            }
        }
        return this._argNames;
    }
    
    /**
     * This cache is filled on first use by getArgNames and reused afterwards.
     */
    private String[] _argNames;
    private String _className;
    private String _method;
    private static transient Logger _logger = Logger.getLogger(ManagedCommand.class);
}
