/*
 * Lets managed code act on a ServerContext through string-based calls, using DataSerializer to
 * convert both ways. Incoming arguments and attribute values are decoded from serialized strings.
 * Results and MocaExceptions go back as ManagedReturnStruct, and single values go back as
 * serialized argument strings. Integer codes choose the scope (0 session, 1 system variable, 2
 * transaction) and the log level (1 error, 2 warning, 3 info, 4 debug). Any other code is ignored
 * or yields null.
 */
package com.belberen.moca.server.managed;

import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.MocaValue;
import com.belberen.moca.server.exec.ServerContext;

import java.util.Map;

import org.apache.log4j.Logger;

public class DefaultManagedContextAdapter implements ManagedContextAdapter {
    
    public DefaultManagedContextAdapter(ServerContext ctx) {
        _ctx = ctx;
    }

    /**
     * Returns null on success; a failed commit is reported as a return struct carrying the
     * exception's error code, message, serialized arguments and any results, rather than thrown.
     */
    @Override
    public ManagedReturnStruct commitTransaction() {
        try {
            _ctx.commit();
            return null;
        }
        catch (MocaException e) {
            return DataSerializer.createManagedReturnStruct(e);
        }
    }
    
    @Override
    public ManagedReturnStruct executeCommand(String command, boolean executeInline, String arguments) {
        try {
            // A null or empty argument string gives an empty map, and entries whose type code is
            // unknown are dropped.
            Map<String, Object> args = DataSerializer.deserializeArguments(arguments);
            MocaResults results =_ctx.executeCommand(command, args, executeInline);
            return DataSerializer.createManagedReturnStruct(results);
        }
        catch (MocaException me) {
            return DataSerializer.createManagedReturnStruct(me);
        }
    }
    
    @Override
    public String[] getArgs(boolean isArgsUsage) {
        // No arguments are reported as null rather than as an empty array.
        MocaArgument[] args = _ctx.getComponentContext().getArgs(isArgsUsage);
        if (args == null || args.length == 0) {
            return null;
        }
        else {
            String[] ret = new String[args.length];
            for (int i = 0; i < args.length; i++) {
                ret[i] = DataSerializer.serializeArgument(args[i]);
            }
            
            return ret;
        }
    }
    
    @Override
    public String getAttribute(int type, String name) {
        Object value = null;
        // An unrecognised scope code leaves value null, so the method returns null as if the
        // attribute were absent.
        switch (type) {
        case 0:
            value = _ctx.getComponentContext().getSessionAttribute(name);
            break;
        case 1:
            value = _ctx.getSystemVariable(name);
            break;
        case 2:
            value = _ctx.getTransactionAttribute(name);
        }
        
        if (value == null) {
            return null;
        }
        
        // The type written into the string comes from the runtime class of the stored value, and
        // the operator is always EQ.
        return DataSerializer.serializeArgument(name,
                MocaType.lookupClass(value.getClass()), value);
    }
    
    @Override
    public String getDbType() {
        return _ctx.getDbType().toString();
    }


    @Override
    public ManagedReturnStruct getLastResults(int depth) {
        MocaResults results = _ctx.getComponentContext().getLastResults(depth);
        if (results == null) {
            return null;
        }
        
        return DataSerializer.createManagedReturnStruct(results);
    }
    
    /**
     * Gets the next sequence value from the current context.
     * @param seqName The seq name
     * @return The next sequence value, or null if it could not be retrieved.
     */
    @Override
    public String getNextSequenceValue(String seqName) {
        // Any MocaException is turned into null, so managed code sees a failure the same way as a
        // missing value.
        try {
            return _ctx.getNextSequenceValue(seqName);
        }
        catch (MocaException e) {
            return null;
        }
    }
    
    @Override
    public String getRegistryValue(String key, boolean expand) {
        return _ctx.getRegistryValue(key, expand);
    }
    
    @Override
    public String getVariable(String key) {
        MocaValue value = _ctx.getComponentContext().getStackVariable(key);
        if (value == null) {
            return null;
        }
        
        // The variable keeps the type it has on the stack; an unset variable gives null rather
        // than a serialized empty value.
        return DataSerializer.serializeArgument(key, value.getType(), 
                value.getValue());
    }
    
    @Override
    public boolean isVariableAvailable(String key) {
        return _ctx.isVariableAvailable(key);
    }
    
    @Override
    public void logMessage(int messageType, String msg) {
        MocaContext ctx = _ctx.getComponentContext();
        // Messages go through the component context; codes outside 1 to 4 are logged nowhere.
        switch (messageType) {
        case 1:
            ctx.logError(msg);
            break;
        case 2:
            ctx.logWarning(msg);
            break;
        case 3:
            ctx.logInfo(msg);
            break;
        case 4:
            ctx.logDebug(msg);
            break;
        }
    }
    
    @Override
    public void logSystemMessage(int messageType, String msg) {
        // Uses the same codes as logMessage, but writes to this class's own log4j logger instead
        // of the component context.
        switch (messageType) {
        case 1:
            _systemLogger.error(msg);
            break;
        case 2:
            _systemLogger.warn(msg);
            break;
        case 3:
            _systemLogger.info(msg);
            break;
        case 4:
            _systemLogger.debug(msg);
            break;
        }
    }
    
    @Override
    public void removeAttribute(int type, String name) {
        // Scope codes match getAttribute and setAttribute; any other code does nothing.
        switch (type) {
        case 0:
            _ctx.getComponentContext().removeSessionAttribute(name);
            break;
        case 1:
            _ctx.removeSystemVariable(name);
            break;
        case 2:
            _ctx.removeTransactionAttribute(name);
        }
    }
    
    @Override
    public ManagedReturnStruct rollbackTransaction() {
        try {
            _ctx.rollback();
            return null;
        }
        catch (MocaException e) {
            return DataSerializer.createManagedReturnStruct(e);
        }
    }
    
    @Override
    public void setAttribute(int type, String name, String value) {
        // Session and transaction values are decoded by DataSerializer.getValue, so text with a
        // type prefix becomes a typed object and text with no ';' stays a string, e.g. "abc" is
        // stored as "abc". System variables keep the raw string.
        switch (type) {
        case 0:
            _ctx.getComponentContext().setSessionAttribute(name,
                    DataSerializer.getValue(value));
            break;
        case 1:
            _ctx.putSystemVariable(name, value);
            break;
        case 2:
            _ctx.setTransactionAttribute(name, DataSerializer.getValue(value));
        }
    }
    
    @Override
    public String translateMessage(String messageLookupId) {
        return _ctx.getMessageResolver().getMessage(messageLookupId);
    }
    
    private final ServerContext _ctx;
    /**
     * Used only by logSystemMessage, so system messages are not tied to the current component
     * context.
     */
    private final Logger _systemLogger = Logger.getLogger(DefaultManagedContextAdapter.class);
}
