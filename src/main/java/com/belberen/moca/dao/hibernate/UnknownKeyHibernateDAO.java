package com.belberen.moca.dao.hibernate;

import com.belberen.moca.dao.DAOCriteria;
import com.belberen.moca.dao.UnknownKeyDAO;
import com.belberen.moca.db.hibernate.HibernateTools;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

/**
 * Hibernate base of the DAOs: every operation works in the session of the current context's
 * transaction ({@link HibernateTools#getSession()}), so it commits or rolls back with the context.
 * @param <T> the mapped entity type.
 */
public abstract class UnknownKeyHibernateDAO<T> implements UnknownKeyDAO<T> {

    protected UnknownKeyHibernateDAO(Class<T> entityClass) {
        _entityClass = entityClass;
    }

    @Override
    public List<T> readAll() {
        return list(createCriteria());
    }

    @Override
    @Deprecated
    public void save(T object) {
        // Delegates to saveOrUpdate so both names behave the same.
        saveOrUpdate(object);
    }

    @Override
    public void saveOrUpdate(T object) {
        getSession().saveOrUpdate(object);
    }

    @Override
    public void persist(T object) {
        getSession().persist(object);
    }

    @Override
    public void delete(T object) {
        getSession().delete(object);
    }

    @Override
    public void flush() {
        getSession().flush();
    }

    @Override
    public DAOCriteria<T> createEmptyCriteria() {
        // Each call starts a new Criteria in the current session. Constraints accumulate on it,
        // and eq returns the same wrapper so calls can chain.
        final Criteria criteria = createCriteria();
        return new DAOCriteria<T>() {
            @Override
            public DAOCriteria<T> eq(String propertyName, Object value) {
                criteria.add(Restrictions.eq(propertyName, value));
                return this;
            }

            @Override
            public List<T> list() {
                // The class name is needed because the anonymous class's own list() would
                // otherwise hide the static helper.
                return UnknownKeyHibernateDAO.list(criteria);
            }
        };
    }

    protected Session getSession() {
        // Looked up on every call and never cached, so one DAO instance follows the session of
        // whichever context is using it.
        return HibernateTools.getSession();
    }

    protected Class<T> getEntityClass() {
        return _entityClass;
    }

    /**
     * @return a criteria over all the entities of this DAO
     */
    protected Criteria createCriteria() {
        return getSession().createCriteria(_entityClass);
    }

    /**
     * Criteria.list() returns a raw List. The cast holds because createCriteria is built on the
     * entity class.
     */
    @SuppressWarnings("unchecked")
    protected static <E> List<E> list(Criteria criteria) {
        return criteria.list();
    }

    private final Class<T> _entityClass;
}
