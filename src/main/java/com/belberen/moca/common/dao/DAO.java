/*
 * A generic data access contract for one entity type, keyed by that entity's identifier type;
 * DefaultHibDAO implements it over a Hibernate Session.
 */
package com.belberen.moca.common.dao;

import com.belberen.moca.common.dao.exception.DAOCommitException;
import com.belberen.moca.common.entity.IdentifiableEntity;

import java.io.Serializable;

public interface DAO<TYPE extends IdentifiableEntity<IDTYPE>, IDTYPE extends Serializable> {

    public TYPE read(IDTYPE id);
    
    public void merge(TYPE object);
    
    public void save(TYPE object) throws DAOCommitException;
    
    public void delete(TYPE object) throws DAOCommitException;
}
