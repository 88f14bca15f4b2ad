package com.belberen.moca.common.dao;

import org.hibernate.Session;

/**
 * This interface indicates that a DAO instance should be tied directly to a
 * particular instance of a Hibernate session. This should be applied to implementers
 * of {@link DAO} who would like to manage sessions differently than using a contextual
 * session through {@link HibernateTools}.
 */
public interface HibernateSessionSpecificDAO {

    /**
     * The returned session belongs to this DAO and is used instead of the contextual session.
     */
    public Session getSession();
    
}
