/*
 * Fans every Hibernate interceptor callback out to a fixed list of interceptors, called in the
 * order given to the constructor. The state-changing callbacks onLoad, onFlushDirty and onSave run
 * every interceptor and report true if any one of them changed the state. The lookup callbacks
 * isTransient, findDirty, instantiate, getEntityName and getEntity stop at the first non-null
 * answer. onPrepareStatement chains the SQL through each interceptor in turn, and the remaining
 * callbacks are plain broadcasts.
 */
package com.belberen.moca.db.hibernate;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.hibernate.CallbackException;
import org.hibernate.EntityMode;
import org.hibernate.Interceptor;
import org.hibernate.Transaction;
import org.hibernate.type.Type;

class CompositeHibernateInterceptor implements Interceptor {
    
    /**
     * Arrays.asList wraps the varargs array as a fixed-size list. With no arguments the list is
     * empty, so the boolean callbacks return false, the lookups return null and onPrepareStatement
     * returns the SQL unchanged.
     */
    CompositeHibernateInterceptor(Interceptor... interceptors) {
        this._interceptors = Arrays.asList(interceptors);
    }

    @Override
    public boolean onLoad(Object entity, Serializable id, Object[] state, String[] propertyNames,
            Type[] types) throws CallbackException {
        boolean isChanged = false;
        for (Interceptor interceptor : this._interceptors) {
            // The non-short-circuit | makes sure every interceptor runs even after an earlier one
            // reports a change, which || would skip. For example, results false, true, false give
            // true, and the third interceptor still sees the state array the second one modified.
            isChanged = isChanged | interceptor.onLoad(entity, id, state, propertyNames, types);
        }
        return isChanged;
    }

    @Override
    public boolean onFlushDirty(Object entity, Serializable id, Object[] currentState,
            Object[] previousState, String[] propertyNames, Type[] types)
            throws CallbackException {
        boolean isChanged = false;
        for (Interceptor interceptor : this._interceptors) {
            // Same rule as onLoad: all interceptors see the same currentState array in turn, so
            // each one sees the edits made before it.
            isChanged = isChanged | interceptor.onFlushDirty(entity, id, currentState, previousState, 
                                                             propertyNames, types);
        }
        return isChanged;
    }

    @Override
    public boolean onSave(Object entity, Serializable id, Object[] state, String[] propertyNames,
            Type[] types) throws CallbackException {
        boolean isChanged = false;
        for (Interceptor interceptor : this._interceptors) {
            isChanged = isChanged | interceptor.onSave(entity, id, state, propertyNames, types);
        }
        return isChanged;
    }

    @Override
    public void onDelete(Object entity, Serializable id, Object[] state, String[] propertyNames,
            Type[] types) throws CallbackException {
        // There is no catch, so an exception thrown by one interceptor stops the broadcast and the
        // later interceptors are not called.
        for (Interceptor interceptor : this._interceptors) {
            interceptor.onDelete(entity, id, state, propertyNames, types);
        }
    }

    @Override
    public void onCollectionRecreate(Object collection, Serializable key) throws CallbackException {
        for (Interceptor interceptor : this._interceptors) {
            interceptor.onCollectionRecreate(collection, key);
        }        
    }

    @Override
    public void onCollectionRemove(Object collection, Serializable key) throws CallbackException {
        for (Interceptor interceptor : this._interceptors) {
            interceptor.onCollectionRemove(collection, key);
        }
    }

    @Override
    public void onCollectionUpdate(Object collection, Serializable key) throws CallbackException {
        for (Interceptor interceptor : this._interceptors) {
            interceptor.onCollectionUpdate(collection, key);
        }        
    }

    @Override
    public void preFlush(Iterator entities) throws CallbackException {
        for (Interceptor interceptor : this._interceptors) {
            interceptor.preFlush(entities);
        }        
    }

    @Override
    public void postFlush(Iterator entities) throws CallbackException {
        for (Interceptor interceptor : this._interceptors) {
            interceptor.postFlush(entities);
        }        
    }

    @Override
    public Boolean isTransient(Object entity) {
        // The first interceptor with an opinion wins and later ones are not asked. For example,
        // answers null, TRUE, FALSE return TRUE, and the third interceptor is never called. If
        // every answer is null, null is returned and the choice falls back to Hibernate's default.
        Boolean isTransient = null;
        for (Interceptor interceptor : this._interceptors) {
            isTransient = interceptor.isTransient(entity);
            if (isTransient != null) {
                break;
            }
        }
        return isTransient;
    }

    @Override
    public int[] findDirty(Object entity, Serializable id, Object[] currentState,
            Object[] previousState, String[] propertyNames, Type[] types) {
        // Stops at the first non-null array of dirty property indexes. Returning null after all
        // interceptors decline lets Hibernate do its own dirty checking.
        int[] dirtyProps = null;
        for (Interceptor interceptor : this._interceptors) {
            dirtyProps = interceptor.findDirty(entity, id, currentState, previousState, 
                                               propertyNames, types);
            if (dirtyProps != null) {
                break;
            }
        }
        return dirtyProps;
    }

    @Override
    public Object instantiate(String entityName, EntityMode entityMode, Serializable id)
            throws CallbackException {
        // Only the first non-null instance is returned. An interceptor placed earlier in the list
        // therefore shadows later ones for the same entity name.
        Object instantiatedObject = null;
        for (Interceptor interceptor : this._interceptors) {
            instantiatedObject = interceptor.instantiate(entityName, entityMode, id);
            if (instantiatedObject != null) {
                break;
            }
        }
        return instantiatedObject;
    }

    @Override
    public String getEntityName(Object object) throws CallbackException {
        String entityName = null;
        for (Interceptor interceptor : this._interceptors) {
            entityName = interceptor.getEntityName(object);
            if (entityName != null) {
                break;
            }
        }
        return entityName;
    }

    @Override
    public Object getEntity(String entityName, Serializable id) throws CallbackException {
        Object entity = null;
        for (Interceptor interceptor : this._interceptors) {
            entity = interceptor.getEntity(entityName, id);
            if (entity != null) {
                break;
            }
        }
        return entity;
    }

    @Override
    public void afterTransactionBegin(Transaction tx) {
        for (Interceptor interceptor : this._interceptors) {
            interceptor.afterTransactionBegin(tx);
        }
    }

    @Override
    public void beforeTransactionCompletion(Transaction tx) {
        for (Interceptor interceptor : this._interceptors) {
            interceptor.beforeTransactionCompletion(tx);
        }        
    }

    @Override
    public void afterTransactionCompletion(Transaction tx) {
        for (Interceptor interceptor : this._interceptors) {
            interceptor.afterTransactionCompletion(tx);
        }        
    }

    @Override
    public String onPrepareStatement(String sql) {
        // Each interceptor receives the SQL produced by the one before it, so the order of the
        // list decides the final text. For example, if A prefixes a comment, B sees that prefixed
        // SQL.
        String finalSql = sql;
        for (Interceptor interceptor : this._interceptors) {
            finalSql = interceptor.onPrepareStatement(finalSql);
        }
        return finalSql;
    }

    /**
     * Set once in the constructor and read by every callback; its order is the call order for all
     * of them.
     */
    private final List<Interceptor> _interceptors;
}
