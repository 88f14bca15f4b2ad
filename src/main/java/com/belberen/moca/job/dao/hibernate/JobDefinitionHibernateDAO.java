/*
 * Reads job definitions through a Hibernate criteria on roleId, using the "*" marker to include or
 * exclude jobs meant for all roles.
 */
package com.belberen.moca.job.dao.hibernate;

import com.belberen.moca.cluster.RoleDefinition;
import com.belberen.moca.dao.hibernate.GenericHibernateDAO;
import com.belberen.moca.job.JobDefinition;
import com.belberen.moca.job.dao.JobDefinitionDAO;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.criterion.Restrictions;

/**
 * Hibernate implementation of {@link JobDefinitionDAO}; a job for all roles has role "*".
 */
public class JobDefinitionHibernateDAO extends GenericHibernateDAO<JobDefinition, String>
        implements JobDefinitionDAO {

    public JobDefinitionHibernateDAO() {
        super(JobDefinition.class);
    }

    @Override
    public List<JobDefinition> readForAllAndRoles(RoleDefinition... roles) {
        List<String> ids = roleIds(roles);
        // Adds "*" so jobs for all roles come back too; with no roles only those jobs are read.
        ids.add(JobDefinition.ALL_ROLES);
        return list(createCriteria().add(Restrictions.in("roleId", ids)));
    }

    @Override
    public List<JobDefinition> readForAllNoRoleAndRoles(RoleDefinition... roles) {
        List<String> ids = roleIds(roles);
        // Removes the first "*" entry only: roles [A, *] query for A alone, and roles [*] leave
        // the list empty.
        ids.remove(JobDefinition.ALL_ROLES);
        // With no ids left no query is built and an empty list is returned.
        if (ids.isEmpty()) {
            return new ArrayList<JobDefinition>();
        }
        return list(createCriteria().add(Restrictions.in("roleId", ids)));
    }

    private static List<String> roleIds(RoleDefinition... roles) {
        List<String> ids = new ArrayList<String>();
        for (RoleDefinition role : roles) {
            ids.add(role.getRoleId());
        }
        return ids;
    }
}
