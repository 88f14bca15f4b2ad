package com.belberen.moca.job.cluster;

import com.belberen.moca.job.JobConfig;
import com.belberen.moca.job.JobManager;

import org.quartz.SchedulerException;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The jobs of a clustered server: a job runs as a {@link ClusterCommandJob} (or
 * {@link ClusterCommandStatefulJob}) on the nodes its role is allocated to; see
 * {@link JobManager}.
 */
@Configuration
public class ClusterJobConfig extends JobConfig {

    @Override
    @Bean
    public JobManager jobManager() throws SchedulerException {
        // This is the base manager wired with the cluster job classes, so every run first passes
        // ClusterCommandJob.shouldRun and its role check.
        return new JobManager(jobScheduler(), jobDefinitionDAO(), ClusterCommandJob.class,
            ClusterCommandStatefulJob.class, true);
    }
}
