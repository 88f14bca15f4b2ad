/*
 * Implements the session-ID lookups over the generic Hibernate DAO for UserAuthentication
 * entities.
 */
package com.belberen.moca.server.session.dao.hibernate;

import com.belberen.moca.dao.hibernate.GenericHibernateDAO;
import com.belberen.moca.server.session.UserAuthentication;
import com.belberen.moca.server.session.dao.UserAuthenticationDAO;

/**
 * Hibernate implementation of {@link UserAuthenticationDAO}.
 */
public class UserAuthenticationHibernateDAO extends GenericHibernateDAO<UserAuthentication, String>
        implements UserAuthenticationDAO {

    public UserAuthenticationHibernateDAO() {
        super(UserAuthentication.class);
    }

    @Override
    public boolean exists(String sessionId) {
        // A session exists when reading it by ID returns an entity.
        return read(sessionId) != null;
    }

    @Override
    public void delete(String sessionId) {
        // Reading first makes a missing ID a no-op; delete(userAuth) resolves to the inherited
        // entity overload, not back to this method.
        UserAuthentication userAuth = read(sessionId);
        if (userAuth != null) {
            delete(userAuth);
        }
    }
}
