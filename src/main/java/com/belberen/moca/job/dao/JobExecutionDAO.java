package com.belberen.moca.job.dao;

import com.belberen.moca.dao.UnknownKeyDAO;
import com.belberen.moca.job.JobExecution;
import com.belberen.moca.server.InstanceUrl;

import java.util.Date;

/**
 * This is a DAO class for the job execution entries
 */
public interface JobExecutionDAO extends UnknownKeyDAO<JobExecution> {
    /**
     * Reads a single entity for the given primary key combos
     */
    public JobExecution read(String jobName, InstanceUrl instanceUrl, Date date);
}
