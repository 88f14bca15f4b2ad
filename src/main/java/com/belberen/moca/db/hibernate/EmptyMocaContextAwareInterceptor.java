/*
 * Base with every callback doing nothing: each boolean callback returns false, which tells
 * Hibernate the entity state was left unchanged, and onDelete is empty.
 */
package com.belberen.moca.db.hibernate;

import com.belberen.moca.MocaContext;

import java.io.Serializable;

import org.hibernate.type.Type;

/**
 * A context-aware interceptor that does nothing: subclasses override the callbacks they need.
 */
public class EmptyMocaContextAwareInterceptor implements MocaContextAwareInterceptor {

    @Override
    public boolean onFlushDirty(MocaContext context, Object entity, Serializable id,
            Object[] currentState, Object[] previousState, String[] propertyNames, Type[] types) {
        // False keeps a callback that is not overridden from turning the delegating interceptor's
        // OR to true.
        return false;
    }

    @Override
    public boolean onSave(MocaContext context, Object entity, Serializable id, Object[] state,
            String[] propertyNames, Type[] types) {
        return false;
    }

    @Override
    public void onDelete(MocaContext context, Object entity, Serializable id, Object[] state,
            String[] propertyNames, Type[] types) {
    }

    @Override
    public boolean onLoad(MocaContext context, Object entity, Serializable id, Object[] state,
            String[] propertyNames, Type[] types) {
        return false;
    }
}
