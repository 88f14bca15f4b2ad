/*
 * Looks up one job execution by job name, instance URL and date.
 */
package com.belberen.moca.job.dao.hibernate;

import com.belberen.moca.dao.hibernate.UnknownKeyHibernateDAO;
import com.belberen.moca.job.JobExecution;
import com.belberen.moca.job.dao.JobExecutionDAO;
import com.belberen.moca.server.InstanceUrl;

import java.util.Date;

/**
 * Hibernate implementation of {@link JobExecutionDAO}.
 */
public class JobExecutionHibernateDAO extends UnknownKeyHibernateDAO<JobExecution>
        implements JobExecutionDAO {

    public JobExecutionHibernateDAO() {
        super(JobExecution.class);
    }

    @Override
    public JobExecution read(String jobName, InstanceUrl instanceUrl, Date date) {
        // A JobExecution serves as the key, with the URL as its original text, so a null URL
        // becomes "null" and URLs equal as InstanceUrl but written differently do not match.
        return (JobExecution) getSession().get(JobExecution.class,
            new JobExecution(jobName, String.valueOf(instanceUrl), date));
    }
}
