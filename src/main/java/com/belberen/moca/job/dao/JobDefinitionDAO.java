package com.belberen.moca.job.dao;

import com.belberen.moca.cluster.RoleDefinition;
import com.belberen.moca.dao.GenericDAO;
import com.belberen.moca.job.JobDefinition;

import java.util.List;

/**
 * Keyed by String; readForAllAndRoles includes all-role jobs, while readForAllNoRoleAndRoles
 * includes only role-mapped ones.
 */
public interface JobDefinitionDAO extends GenericDAO<JobDefinition, String> {

    /**
     * Read the jobs that run for all roles or for one of the roles specified
     */
    public List<JobDefinition> readForAllAndRoles(RoleDefinition... roles);

    /**
     * Read the jobs that are not set for all roles, but are mapped to one of
     * the roles specified
     */
    public List<JobDefinition> readForAllNoRoleAndRoles(RoleDefinition... roles);
}
