package com.belberen.moca.cluster.dao.hibernate;

import com.belberen.moca.cluster.RoleDefinition;
import com.belberen.moca.cluster.dao.RoleDefinitionDAO;
import com.belberen.moca.dao.hibernate.GenericHibernateDAO;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.LockMode;
import org.hibernate.LockOptions;
import org.hibernate.criterion.Restrictions;

/**
 * Hibernate implementation of {@link RoleDefinitionDAO}.
 */
public class RoleDefinitionHibernateDAO extends GenericHibernateDAO<RoleDefinition, String>
        implements RoleDefinitionDAO {

    public RoleDefinitionHibernateDAO() {
        super(RoleDefinition.class);
    }

    /**
     * Locks the role's row for update until the transaction ends.
     * @param noWait true to fail at once when another transaction holds the lock, false to wait
     * @return false when the row does not exist or cannot be locked
     */
    @Override
    public boolean lockRow(RoleDefinition rd, boolean noWait) {
        // PESSIMISTIC_WRITE makes Hibernate select the row for update. NO_WAIT fails at once on a
        // held lock, while WAIT_FOREVER blocks until the lock is released.
        LockOptions options = new LockOptions(LockMode.PESSIMISTIC_WRITE)
            .setTimeOut(noWait ? LockOptions.NO_WAIT : LockOptions.WAIT_FOREVER);
        try {
            // The row is looked up by its primary key, the role ID. A missing row gives null and
            // therefore false.
            return getSession().get(RoleDefinition.class, rd.getRoleId(), options) != null;
        }
        catch (HibernateException e) {
            // A lock failure is logged only at debug level. The caller sees just the false result.
            _logger.debug("Unable to lock role {}", rd, e);
            return false;
        }
    }

    @Override
    public List<RoleDefinition> readAllWithoutStar() {
        // The role with ID "*" is filtered out in the query itself.
        return list(createCriteria().add(Restrictions.ne("roleId", "*")));
    }

    private static final Logger _logger = LogManager.getLogger();
}
