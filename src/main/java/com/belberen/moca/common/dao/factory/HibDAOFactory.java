/*
 * Builds a new DefaultHibDAO on each getDAO call and binds it to the session set through
 * setSession, or, when none was set, to HibernateTools.getSession() fetched at that moment.
 */
package com.belberen.moca.common.dao.factory;

import com.belberen.moca.common.dao.DefaultHibDAO;
import com.belberen.moca.common.dao.HibDAO;
import com.belberen.moca.common.entity.IdentifiableEntity;
import com.belberen.moca.db.hibernate.HibernateTools;

import java.io.Serializable;

import org.hibernate.Session;

public class HibDAOFactory<TYPE extends IdentifiableEntity<IDTYPE>, IDTYPE extends Serializable> implements DAOFactory<TYPE, IDTYPE> {
    
    private Class<? extends TYPE> entityClass;
    private Session session;
    
    public HibDAOFactory(Class<? extends TYPE> entityClass) {
        this.entityClass = entityClass;
    }

    @Override
    public HibDAO<TYPE, IDTYPE> getDAO() {
        HibDAO<TYPE, IDTYPE> dao = new DefaultHibDAO<TYPE, IDTYPE>(entityClass);
        dao.setSession(getSession());
        return dao;
    }

    private Session getSession() {
        // The null check runs on each call, so setSession(null) sends later DAOs back to the
        // contextual session, while DAOs already built keep the session they got.
        return session == null ? HibernateTools.getSession() : session;
    }
    
    public void setSession(Session session) {
        this.session = session;
    }
}
