package com.belberen.moca.advice;

import com.belberen.moca.server.db.DBAdapter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * This class is a proxy for the db adapter object and records the execution of
 * SQL statements.
 * 
 * 
 */
class DBAdapterProxy extends AbstractServerContextProxy {
    /**
     * The executeSQL methods of the DBAdapter class to intercept
     */
    private static final Set<Method> _executeSQLMethods;
    
    static {
        Set<Method> executeSQLSet = new HashSet<Method>();
        try {
            for (Method method : DBAdapter.class.getMethods()) {
                if (method.getName().equals("executeSQL")) {
                    executeSQLSet.add(method);
                }
            }
        }
        catch (SecurityException e) {
            ServerContextConfig._logger.fatal("Could not access class of DBAdapater", e);
            throw new RuntimeException(e);
        }
        
        // Fail class loading outright rather than build a proxy that forwards every call and never
        // records SQL.
        if (executeSQLSet.isEmpty()) {
            String error = "Could not find any methods named executeSQL on class DBAdapter";
            ServerContextConfig._logger.fatal(error);
            throw new RuntimeException(error);
        }
        
        _executeSQLMethods = Collections.unmodifiableSet(executeSQLSet);
    }
    
    /**
     * The DBAdapter to proxy
     */
    private final DBAdapter _dbAdapter;
    
    /**
     * Creates a new DBAdapterProxy
     * @param dbAdapter the adapter to proxy
     */
    public DBAdapterProxy(DBAdapter dbAdapter) {
        _dbAdapter = dbAdapter;
    }
    
    @Override
    protected Object proxyInvoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (_executeSQLMethods.contains(method)) {
            // Every executeSQL overload is assumed to take the SQL string as its third argument
            // (after the argument source and the transaction).
            // An overload that doesn't fails here with ClassCastException or
            // ArrayIndexOutOfBoundsException before the call is forwarded.
            String sql = (String) args[2];
            ServerContextAdministration admin = _localAdmin;
            if (admin != null) {
                admin.setLastSqlStatement(sql);
            }
        }
        try {
            return method.invoke(_dbAdapter, args);
        }
        catch (InvocationTargetException e) {
            // Rethrow the adapter's own exception so callers see the same failure they would
            // without the proxy.
            throw e.getTargetException();
        }
        
    }
 
}
