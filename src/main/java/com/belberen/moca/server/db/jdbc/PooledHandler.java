/*
 * Acts as the dynamic-proxy handler behind a pooled JDBC Connection. It matches method names to
 * intercept close, isClosed, equals and hashCode, and it forwards every other call to the wrapped
 * connection by reflection. Any Statement returned by a forwarded call is wrapped in a
 * StatementHandler proxy that shares this handler's statistics object. Any exception from the
 * connection sets an error flag that stays set. At close, the connection is validated only if that
 * flag is set. It is then either dropped from the pool or committed and returned. After close, the
 * target is null, so isClosed reports true and forwarded calls throw.
 */
package com.belberen.moca.server.db.jdbc;

import com.belberen.moca.server.db.nodb.PoolListener;
import com.belberen.util.ArgCheck;
import com.belberen.util.ClassUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * This class acts as a method handler for pooled connections.  It simply
 * forwards all interface method calls to the underlying wrapped connection
 * and maintains some basic information about the connection such as whether
 * it is closed or not.
 */
public class PooledHandler implements InvocationHandler
{
    /**
     * A proxy object compares equal to its own handler, because a proxy argument is unwrapped to
     * its PooledHandler before the error flag, listener, pool and target are compared.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        PooledHandler otherProxy = null;
        if (obj instanceof PooledHandler)
        {
            otherProxy = (PooledHandler) obj;
        }
        else if (Proxy.isProxyClass(obj.getClass()))
        {
            InvocationHandler ih = Proxy.getInvocationHandler(obj);
            if (ih instanceof PooledHandler)
            {
                otherProxy = (PooledHandler) ih;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return false;
        }
        
        if (this._hadError != otherProxy._hadError)
        {
            return false;
        }
        if (this._listener == null)
        {
            if (otherProxy._listener != null)
            {
                return false;
            }
        }
        else if (!this._listener.equals(otherProxy._listener))
        {
            return false;
        }
        if (this._pool == null)
        {
            if (otherProxy._pool != null)
            {
                return false;
            }
        }
        else if (!this._pool.equals(otherProxy._pool))
        {
            return false;
        }
        if (this._target == null)
        {
            if (otherProxy._target != null)
            {
                return false;
            }
        }
        else if (!this._target.equals(otherProxy._target))
        {
            return false;
        }
        
        return true;
    }

    /**
     * Returns a hashcode built from the error flag, listener, pool and
     * wrapped connection, consistent with {@link #equals(Object)}.
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + (_hadError ? 1231 : 1237);
        result = prime * result + (_listener == null ? 0 : _listener.hashCode());
        result = prime * result + (_pool == null ? 0 : _pool.hashCode());
        result = prime * result + (_target == null ? 0 : _target.hashCode());
        return result;
    }

    /**
     * Methods are matched by name only, so a close or equals method with any parameter list is
     * routed here, not forwarded.
     */
    public Object invoke(Object proxy, Method method, Object[] args)
            throws Throwable
    {
        if (method.getName().equals("close"))
        {
            _handleClose();
            return null;
        }
        else if (method.getName().equals("isClosed"))
        {
            return isClosed();
        }
        else if (method.getName().equals("equals"))
        {
            return equals(args[0]);
        }
        else if (method.getName().equals("hashCode"))
        {
            return hashCode();
        }
        else
        {
            boolean error = false;
            // A call made after close fails here with an SQLException before reaching the driver.
            _checkTarget();
            
            try
            {
                // Reflection wraps the connection's own exception in InvocationTargetException,
                // and the catch below unwraps it so callers see the original SQLException.
                Object result = method.invoke(_target, args);
                if (result instanceof Statement)
                {
                    Class<? extends Object> resultClass = result.getClass();
                    String sql = null;
                    // SQL text is captured only for prepared statements created with a String
                    // first argument, such as prepareStatement("select ..."). Plain statements get
                    // a null SQL.
                    if (result instanceof PreparedStatement &&
                            args.length > 0 && args[0] instanceof String)
                    {
                        sql = (String) args[0];
                    }
                    // The proxy implements every interface of the driver's statement class and
                    // uses that class's loader, so callers can still cast to those interfaces.
                    result =
                            Proxy.newProxyInstance(resultClass.getClassLoader(), 
                                    ClassUtils.getInterfaces(resultClass),
                                    new StatementHandler(sql, _stats, result));
                }
                return result;
            }
            catch (InvocationTargetException e)
            {
                // Marking the error makes the next close run listener validation before the
                // connection can go back to the pool.
                error = true;
                throw e.getTargetException();
            }
            finally
            {
                if (error)
                {
                    _setError();
                }
            }   
        }
    }
    
    /**
     * If a handler is garbage collected while still holding its connection, the connection is
     * removed from the pool and closed, not returned.
     */
    @Override
    protected void finalize() throws Throwable
    {
        try
        {
            if (_target != null)
            {
                _pool._dropFromPool(_target);
                _target.close();
            }
        }
        finally
        {
            super.finalize();            
        }
    }

    /**
     * Pool and target must be non-null. With a null listener, errors recorded before close never
     * cause a drop.
     */
    PooledHandler(ConnectionPool pool, Connection target, PoolListener listener, 
            ConnectionStatistics stats)
    {
        ArgCheck.notNull(pool);
        ArgCheck.notNull(target);
        _target = target;
        _pool = pool;
        _listener = listener;
        _stats = stats;
    }
    
    /**
     * Once closed through this handler it answers true without asking the driver. A driver error
     * here also sets the error flag.
     */
    public boolean isClosed() throws SQLException
    {
        boolean error = false;
        if (_target == null)
        {
            return true;
        }
        else
        {
            try
            {
                return _target.isClosed();
            }
            catch (SQLException e)
            {
                error = true;
                throw e;
            }
            finally
            {
                if (error)
                {
                    _setError();
                }
            }
        }
    }
    
    /**
     * Always returns the real connection
     * 
     * @return the wrapped connection, or null once it has been closed
     */
    public Connection getRealConnection()
    {
        return _target;
    }
    
    /**
     * Repeated closes do nothing. An errored connection that fails validation is dropped without a
     * commit. Otherwise pending work is committed when auto commit is off, and the connection is
     * returned to the pool.
     */
    private void _handleClose() throws SQLException
    {
        if (_target == null)
        {
            // Already closed
            return;
        }
        else if (_hadError && _listener != null && !_listener.validate(_target))
        {
            _dropFromPool();
        }
        else
        {
            try
            {
                if (!_target.getAutoCommit())
                {
                    _target.commit();
                }
            }
            catch (SQLException e)
            {
                // A failed commit drops the connection, and the commit exception is rethrown even
                // if dropping also fails.
                try
                {
                    _dropFromPool();
                }
                catch (SQLException se)
                {
                    /**
                     * Swallow this exception so that we can re-throw the 
                     * original one
                     *
                     * Checkstyle: IGNORE check
                     */
                }
                throw e;
            }
                
            // The target is cleared only after a successful return, so this handler cannot reach
            // the pooled connection again.
            _pool._returnToPool(_target);
            
            _target = null;
        }
    }
    
    private void _checkTarget() throws SQLException
    {
        if (_target == null)
        {
            throw new SQLException(_CLOSED);
        }
    }
    
    private void _setError()
    {
        _hadError = true;
    }
    
    /**
     * The connection leaves the pool before it is closed, and the target is cleared even when
     * close throws.
     */
    private void _dropFromPool() throws SQLException
    {
        _pool._dropFromPool(_target);
        
        try
        {
            _target.close();
        }
        finally
        {
            _target = null;
        }
    }
    
    private static final String _CLOSED =
        "connection has been closed";
    
    /**
     * Nothing shown resets this flag, so one failure forces validation at close.
     */
    private boolean _hadError = false;
    private final ConnectionPool _pool;
    private final PoolListener _listener;
    private final ConnectionStatistics _stats;
    /**
     * Null means this handle has been closed, either by return to the pool or by a drop.
     */
    private Connection _target;
}
