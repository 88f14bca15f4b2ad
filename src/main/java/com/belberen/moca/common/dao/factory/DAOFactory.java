/*
 * Supplies DAO instances for one entity type and its id type; HibDAOFactory returns a new one on
 * each call.
 */
package com.belberen.moca.common.dao.factory;

import com.belberen.moca.common.dao.DAO;
import com.belberen.moca.common.entity.IdentifiableEntity;

import java.io.Serializable;

public interface DAOFactory<TYPE extends IdentifiableEntity<IDTYPE>, IDTYPE extends Serializable> {
    
    public DAO<TYPE, IDTYPE> getDAO();
    
}
