package com.belberen.moca.db.hibernate;

import com.belberen.moca.MocaContext;

import java.io.Serializable;

import org.hibernate.type.Type;

/**
 * A context-aware form of the Hibernate entity callbacks: each method receives the MocaContext of
 * the current transaction as an extra first argument.
 */
public interface MocaContextAwareInterceptor {

    /**
     * Called when an object is detected to be dirty, during a flush.
     * The interceptor may modify the detected <tt>currentState</tt>
     * that will be written to the database.
     * @param context The MOCA context for the transaction
     * @param entity The persistent instance that was modified
     * @param id The identifier of the instance
     * @param currentState The current persistent state of the object
     * @param previousState The previous persistent state of the object
     * @param propertyNames The names of the instance's properties
     * @param types The types of the instance's properties
     * @return <tt>true</tt> if the user modified the <tt>currentState</tt>
     */
    public boolean onFlushDirty (MocaContext context, Object entity, Serializable id, 
                                 Object[] currentState, Object[] previousState,
                                 String[] propertyNames, Type[] types);

    /**
     * Called before an object is saved. The interceptor may modify
     * the <tt>state</tt>, which will be used for the SQL INSERT and
     * persisted.
     * @param context The MOCA context for the transaction
     * @param entity The persistent instance that was just saved
     * @param id The identifier assigned to the instance
     * @param state The persistent state of the object
     * @param propertyNames The names of the instance's properties
     * @param types The types of the instance's properties
     * @return <tt>true</tt> if the user modifies the <tt>state</tt>
     * in any way.
     */
    public boolean onSave (MocaContext context, Object entity, Serializable id, 
                           Object[] state, String[] propertyNames, Type[] types);

    /**
     * Called after an object is deleted.
     * @param context The MOCA context for the transaction
     * @param entity The instance to be deleted
     * @param id The identifier of the instance
     * @param state The deleted state of the instance
     * @param propertyNames The names of the instance's properties
     * @param types The types of the instance's properties
     */
    public void onDelete (MocaContext context, Object entity, Serializable id, Object[] state,
                          String[] propertyNames, Type[] types);

    /**
     * Called before an object is <tt>initialized</tt>.
     * The interceptor may modify the <tt>state</tt>, which will be used to
     * initialize the persistent object.
     * @param context The MOCA context for the transaction
     * @param entity The persistent instance that is instantiated
     * @param id The identifier of the instance
     * @param state The persistent state of the object
     * @param propertyNames The names of the instance's properties
     * @param types The types of the instance's properties
     * @return <tt>true</tt> if the user modifies the <tt>state</tt>
     * in any way.
     */
    public boolean onLoad (MocaContext context, Object entity, Serializable id, Object[] state,
                           String[] propertyNames, Type[] types);
}
