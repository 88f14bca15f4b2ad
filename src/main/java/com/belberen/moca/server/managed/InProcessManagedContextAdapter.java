/*
 * Forwards every ManagedContextAdapter method, with its arguments unchanged, to the adapter given
 * at construction. Return values, nulls and exceptions come back exactly as the delegate produces
 * them, since nothing is caught or converted here. Any behaviour, such as how type codes are read
 * or how failures show up, belongs to the delegate.
 */
package com.belberen.moca.server.managed;

/**
 * A delegate {@link ManagedContextAdapter} implementation.
 */
public class InProcessManagedContextAdapter implements ManagedContextAdapter {
    
    /**
     * The delegate is not checked, so a null delegate makes every later call throw
     * NullPointerException.
     */
    public InProcessManagedContextAdapter(ManagedContextAdapter delegate) {
        super();
        _delegate = delegate;
    }
    
    @Override
    public ManagedReturnStruct commitTransaction() {
        return _delegate.commitTransaction();
    }
    
    @Override
    public ManagedReturnStruct executeCommand(String command,
            boolean executeInline, String arguments) {
        return _delegate.executeCommand(command, executeInline, arguments);
    }
    
    @Override
    public String[] getArgs(boolean isArgsUsage) {
        return _delegate.getArgs(isArgsUsage);
    }
    
    @Override
    public String getAttribute(int type, String name) {
        return _delegate.getAttribute(type, name);
    }
    
    @Override
    public String getDbType() {
        return _delegate.getDbType();
    }
    
    @Override
    public ManagedReturnStruct getLastResults(int depth) {
        return _delegate.getLastResults(depth);
    }
    
    @Override
    public String getNextSequenceValue(String string) {
        return _delegate.getNextSequenceValue(string);
    }
    
    @Override
    public String getRegistryValue(String key, boolean expand) {
        return _delegate.getRegistryValue(key, expand);
    }
    
    @Override
    public String getVariable(String key) {
        return _delegate.getVariable(key);
    }
    
    @Override
    public boolean isVariableAvailable(String key) {
        return _delegate.isVariableAvailable(key);
    }
    
    @Override
    public void logMessage(int messageType, String msg) {
        // Message type codes pass through untranslated; their meaning is decided by the delegate.
        _delegate.logMessage(messageType, msg);
    }
    
    @Override
    public void logSystemMessage(int messageType, String msg) {
        _delegate.logSystemMessage(messageType, msg);
    }
    
    @Override
    public void removeAttribute(int type, String name) {
        _delegate.removeAttribute(type, name);
    }
    
    @Override
    public ManagedReturnStruct rollbackTransaction() {
        return _delegate.rollbackTransaction();
    }
    
    @Override
    public void setAttribute(int type, String name, String value) {
        _delegate.setAttribute(type, name, value);
    }
    
    @Override
    public String translateMessage(String lookupId) {
        return _delegate.translateMessage(lookupId);
    }
    
    /**
     * Final, so one adapter always forwards to the same delegate for its whole lifetime.
     */
    private final ManagedContextAdapter _delegate;
}
