package com.belberen.moca.dao.hibernate;

import com.belberen.moca.dao.GenericDAO;

import java.io.Serializable;

/**
 * Hibernate base of the DAOs of entities read by their primary key.
 * @param <T> the mapped entity type.
 * @param <PK> the type of its identifier.
 */
public abstract class GenericHibernateDAO<T, PK extends Serializable> extends UnknownKeyHibernateDAO<T>
        implements GenericDAO<T, PK> {

    protected GenericHibernateDAO(Class<T> entityClass) {
        super(entityClass);
    }

    @Override
    public T read(PK id) {
        // Session.get returns null when no row has this id, and the cast passes that null through.
        return getEntityClass().cast(getSession().get(getEntityClass(), id));
    }
}
