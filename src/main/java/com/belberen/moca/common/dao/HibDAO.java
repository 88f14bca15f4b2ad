/*
 * Extends DAO with a settable Hibernate Session and the entity class it reads, which HibDAOFactory
 * uses to wire DefaultHibDAO.
 */
package com.belberen.moca.common.dao;

import com.belberen.moca.common.entity.IdentifiableEntity;

import java.io.Serializable;

import org.hibernate.Session;

public interface HibDAO<TYPE extends IdentifiableEntity<IDTYPE>, IDTYPE extends Serializable> extends DAO<TYPE, IDTYPE> {

    public void setSession(Session session);
    public Class<? extends TYPE> getEntityClass();
    
}
