/*
 * Passes each Hibernate entity callback on to a list of context-aware interceptors, adding the one
 * MocaContext fixed at construction. The three callbacks that return a boolean combine their
 * interceptors' results with OR, and onDelete just calls each in turn. The same context and list
 * are used by every callback of the instance.
 */
package com.belberen.moca.db.hibernate;

import com.belberen.moca.MocaContext;

import java.io.Serializable;
import java.util.List;

import org.hibernate.EmptyInterceptor;
import org.hibernate.type.Type;

/**
 * The Hibernate interceptor of one session: hands each entity callback, with the session's
 * MocaContext, to every registered context-aware interceptor in order. A state change reported
 * by any of them is reported to Hibernate.
 */
class DelegatingMocaInterceptor extends EmptyInterceptor {

    /**
     * The list is stored without a copy, so changes the caller later makes to it show in later
     * callbacks.
     */
    DelegatingMocaInterceptor(MocaContext context, List<MocaContextAwareInterceptor> interceptors) {
        _context = context;
        _interceptors = interceptors;
    }

    @Override
    public boolean onFlushDirty(Object entity, Serializable id, Object[] currentState,
            Object[] previousState, String[] propertyNames, Type[] types) {
        boolean changed = false;
        for (MocaContextAwareInterceptor interceptor : _interceptors) {
            // The non-short-circuit |= calls every interceptor even after one has reported a
            // change; for results false, true, false the method returns true. An exception from
            // one interceptor stops the loop before the rest.
            changed |= interceptor.onFlushDirty(_context, entity, id, currentState, previousState,
                propertyNames, types);
        }
        return changed;
    }

    @Override
    public boolean onSave(Object entity, Serializable id, Object[] state, String[] propertyNames,
            Type[] types) {
        boolean changed = false;
        for (MocaContextAwareInterceptor interceptor : _interceptors) {
            changed |= interceptor.onSave(_context, entity, id, state, propertyNames, types);
        }
        return changed;
    }

    @Override
    public void onDelete(Object entity, Serializable id, Object[] state, String[] propertyNames,
            Type[] types) {
        for (MocaContextAwareInterceptor interceptor : _interceptors) {
            // There is no result to combine; the interceptors run in list order.
            interceptor.onDelete(_context, entity, id, state, propertyNames, types);
        }
    }

    @Override
    public boolean onLoad(Object entity, Serializable id, Object[] state, String[] propertyNames,
            Type[] types) {
        boolean changed = false;
        for (MocaContextAwareInterceptor interceptor : _interceptors) {
            changed |= interceptor.onLoad(_context, entity, id, state, propertyNames, types);
        }
        return changed;
    }

    private static final long serialVersionUID = 1L;

    /**
     * Transient because EmptyInterceptor is Serializable: a serialized copy keeps neither field,
     * so a deserialized one has both null.
     */
    private final transient MocaContext _context;
    private final transient List<MocaContextAwareInterceptor> _interceptors;
}
