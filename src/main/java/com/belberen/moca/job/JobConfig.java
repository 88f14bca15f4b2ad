/*
 * Spring configuration wiring the job DAOs, a Quartz scheduler and a JobManager. Calls between the
 * @Bean methods of a @Configuration class go through Spring, so jobScheduler and jobManager get
 * the container's single DAO and scheduler beans instead of new ones. The manager is built with
 * clustered set to false, so its start schedules every enabled job.
 */
package com.belberen.moca.job;

import com.belberen.moca.AsynchronousExecutor;
import com.belberen.moca.job.dao.JobDefinitionDAO;
import com.belberen.moca.job.dao.JobExecutionDAO;
import com.belberen.moca.job.dao.hibernate.JobDefinitionHibernateDAO;
import com.belberen.moca.job.dao.hibernate.JobExecutionHibernateDAO;
import com.belberen.moca.server.ServerContextFactory;
import com.belberen.moca.server.ServerUtils;

import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The jobs of a server without a cluster: every enabled job runs as a {@link LocalCommandJob}
 * (or {@link LocalCommandStatefulJob}) on a Quartz scheduler of registry
 * <code>server.job-threads</code> threads (10). Jobs run through the global
 * {@link AsynchronousExecutor}; while there is none, in the scheduler's thread.
 */
@Configuration
public class JobConfig {

    @Bean
    public JobDefinitionDAO jobDefinitionDAO() {
        return new JobDefinitionHibernateDAO();
    }

    @Bean
    public JobExecutionDAO jobExecutionDAO() {
        return new JobExecutionHibernateDAO();
    }

    @Bean
    public Scheduler jobScheduler() throws SchedulerException {
        Properties properties = new Properties();
        // Quartz keeps schedulers by instance name, so the counter gives each call its own
        // scheduler: the first is named MocaJobScheduler-1, the next MocaJobScheduler-2.
        properties.setProperty(StdSchedulerFactory.PROP_SCHED_INSTANCE_NAME,
            "MocaJobScheduler-" + _schedulers.incrementAndGet());
        properties.setProperty(StdSchedulerFactory.PROP_SCHED_SKIP_UPDATE_CHECK, "true");
        // Daemon scheduler and worker threads do not keep the JVM running when the server stops.
        properties.setProperty(StdSchedulerFactory.PROP_SCHED_MAKE_SCHEDULER_THREAD_DAEMON, "true");
        properties.setProperty("org.quartz.threadPool.makeThreadsDaemons", "true");
        // The registry value is passed as text, with "10" used when the element is absent, and
        // Quartz parses it as the pool size.
        properties.setProperty("org.quartz.threadPool.threadCount", ServerUtils.globalContext()
            .getConfigurationElement("server.job-threads", "10"));
        Scheduler scheduler = new StdSchedulerFactory(properties).getScheduler();
        AsynchronousExecutor executor = ServerUtils.globalAttribute(AsynchronousExecutor.class);
        // These three objects are what job constructors can receive. If the ServerContextFactory
        // attribute is null, no parameter is ever filled from it, and a constructor that needs it
        // is skipped.
        scheduler.setJobFactory(new ConstructorJobFactory(
            executor != null ? executor : new CallerRunsExecutor(),
            ServerUtils.globalAttribute(ServerContextFactory.class), jobExecutionDAO()));
        return scheduler;
    }

    @Bean
    public JobManager jobManager() throws SchedulerException {
        return new JobManager(jobScheduler(), jobDefinitionDAO(), LocalCommandJob.class,
            LocalCommandStatefulJob.class, false);
    }

    private static final AtomicInteger _schedulers = new AtomicInteger();

    /**
     * Runs each task in the calling thread.
     */
    static class CallerRunsExecutor implements AsynchronousExecutor {
        @Override
        public <V> Future<V> executeAsynchronously(Callable<V> callable) {
            // The task runs to completion before returning, so the Future is already done; an
            // exception from the callable is kept in it and thrown from get wrapped in
            // ExecutionException.
            FutureTask<V> task = new FutureTask<V>(callable);
            task.run();
            return task;
        }

        @Override
        public <V> void executeAsynchronously(Callable<V> task,
                AsynchronousExecutorCallback<V> callback) {
            try {
                // The callable's own failure stays inside the Future, so an exception caught here
                // comes from callback.done and is rethrown unchecked.
                callback.done(task, executeAsynchronously(task));
            }
            catch (Exception e) {
                throw new JobRuntimeException("Job callback failed", e);
            }
        }

        @Override
        public <V> CompletionService<V> executeGroupAsynchronously(Callable<V>... callables) {
            // Runnable::run runs each submitted task in this thread during submit, so all are
            // finished when the service is returned and it hands them out in submission order.
            CompletionService<V> service = new ExecutorCompletionService<V>(Runnable::run);
            for (Callable<V> callable : callables) {
                service.submit(callable);
            }
            return service;
        }
    }
}
