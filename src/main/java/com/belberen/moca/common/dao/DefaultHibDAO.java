/*
 * A Hibernate-backed DAO for one entity class in which every operation delegates to the Session
 * given to setSession, so setSession must run before any read, save, merge or delete, as
 * HibDAOFactory.getDAO does right after construction.
 */
package com.belberen.moca.common.dao;

import com.belberen.moca.common.dao.exception.DAOCommitException;
import com.belberen.moca.common.entity.IdentifiableEntity;

import java.io.Serializable;

import org.hibernate.Session;

public class DefaultHibDAO<TYPE extends IdentifiableEntity<IDTYPE>, IDTYPE extends Serializable>
        implements HibDAO<TYPE, IDTYPE> {

    private Session session;
    private Class<? extends TYPE> entityClass;
    
    public DefaultHibDAO(Class<? extends TYPE> entityClass) {
        this.entityClass = entityClass;
    }
    
    @Override
    public void setSession(Session session) {
        this.session = session;
    }

    @Override
    public Class<? extends TYPE> getEntityClass() {
        return entityClass;
    }
    
    @Override
    public TYPE read(IDTYPE id) {
        // Session.get returns null when no row has the id, and cast passes that null through; any
        // other result is checked against entityClass.
        return entityClass.cast(session.get(entityClass, id));
    }
    
    @Override
    public void save(TYPE object) throws DAOCommitException {
        session.saveOrUpdate(object);
    }
    
    @Override
    public void merge(TYPE object) {
        session.merge(object);
    }

    @Override
    public void delete(TYPE object) throws DAOCommitException {
        session.delete(object);
    }
}
