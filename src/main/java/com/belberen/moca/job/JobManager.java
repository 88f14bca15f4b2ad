package com.belberen.moca.job;

import com.belberen.moca.cluster.ClusterRoleAware;
import com.belberen.moca.cluster.Node;
import com.belberen.moca.cluster.RoleDefinition;
import com.belberen.moca.job.dao.JobDefinitionDAO;

import java.lang.management.ManagementFactory;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.quartz.CronExpression;
import org.quartz.CronScheduleBuilder;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobKey;
import org.quartz.ScheduleBuilder;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;

/**
 * Schedules the job definitions on a Quartz scheduler. A job that may overlap runs as the job
 * class; one that may not as the stateful job class (no two runs of it at once). Each scheduled
 * job is registered over JMX as a {@link com.belberen.moca.probes.jobs.JobDefinitionMXBean}
 * (com.belberen.moca:type=Jobs,name=job id).
 * <p>
 * Without a cluster every enabled job is scheduled at start. In a cluster the jobs of role "*"
 * are, and the jobs of a role follow the role: scheduled when it is activated on this node,
 * unscheduled when it is deactivated.
 */
public class JobManager implements ClusterRoleAware {

    public static final String ATTRIBUTE_NAME = JobManager.class.getName();

    public JobManager(Scheduler scheduler, JobDefinitionDAO jobDefinitionDAO,
            Class<? extends Job> jobClass, Class<? extends Job> statefulJobClass, boolean clustered) {
        _scheduler = scheduler;
        _dao = jobDefinitionDAO;
        _jobClass = jobClass;
        _statefulJobClass = statefulJobClass;
        _clustered = clustered;
    }

    /**
     * Schedules the jobs to run from the start (see the class comment) and starts the scheduler;
     * needs a context for reading the definitions.
     */
    public synchronized void start() throws JobException {
        // Jobs of a role are not scheduled here; they wait for activateRole (see the class
        // comment).
        if (_clustered) {
            scheduleEnabled(_dao.readForAllAndRoles());
        }
        else {
            noCluster();
        }
        try {
            // The scheduler starts even if some jobs failed to schedule. Those failures were only
            // logged.
            _scheduler.start();
        }
        catch (SchedulerException e) {
            throw new JobException("Unable to start the job scheduler", e);
        }
    }

    /**
     * Unschedules every job and shuts the scheduler down, waiting for running jobs.
     */
    public synchronized void stop() {
        // Iterates over a copy because entries are removed inside the loop. Jobs are not deleted
        // from Quartz one by one; the shutdown below ends them all.
        for (String jobId : new ArrayList<String>(_scheduled.keySet())) {
            unregister(_scheduled.remove(jobId));
        }
        try {
            // true waits for running jobs, so stop can block for as long as the longest run still
            // going.
            _scheduler.shutdown(true);
        }
        catch (SchedulerException e) {
            _logger.warn("Unable to shut the job scheduler down", e);
        }
    }

    /**
     * Schedules the job read from the database, even if it is disabled.
     * @throws IllegalArgumentException if there is no such job
     * @throws IllegalStateException if it is scheduled already
     * @throws JobException if its schedule is invalid or the scheduler fails
     */
    public synchronized void scheduleJob(String jobId) throws JobException {
        // Read fresh from the database, and unlike scheduleEnabled the enabled flag is not
        // checked.
        JobDefinition job = _dao.read(jobId);
        if (job == null) {
            throw new IllegalArgumentException("Unknown job [" + jobId + "]");
        }
        if (_scheduled.containsKey(jobId)) {
            throw new IllegalStateException("Job [" + jobId + "] is scheduled already");
        }
        schedule(job);
    }

    /**
     * @throws IllegalStateException if the job is not scheduled
     */
    public synchronized void unscheduleJob(String jobId) throws JobException {
        JobDefinition job = _scheduled.get(jobId);
        if (job == null) {
            throw new IllegalStateException("Job [" + jobId + "] is not scheduled");
        }
        try {
            // The Quartz job is deleted before the local bookkeeping. If the delete fails, the job
            // stays listed as scheduled and stays registered over JMX.
            _scheduler.deleteJob(JobKey.jobKey(jobId));
        }
        catch (SchedulerException e) {
            throw new JobException("Unable to unschedule job [" + jobId + "]", e);
        }
        _scheduled.remove(jobId);
        unregister(job);
        _logger.info("Unscheduled job {}", jobId);
    }

    public synchronized List<JobDefinition> getScheduledJobs() {
        return new ArrayList<JobDefinition>(_scheduled.values());
    }

    /**
     * Asks Quartz rather than _scheduled and is not synchronized, so the answer can differ from
     * getScheduledJobs while a job is being scheduled.
     */
    public boolean isScheduled(String jobId) throws JobException {
        try {
            return _scheduler.checkExists(JobKey.jobKey(jobId));
        }
        catch (SchedulerException e) {
            throw new JobException("Unable to look job [" + jobId + "] up", e);
        }
    }

    /**
     * Schedules the enabled jobs of the role that are not scheduled yet.
     */
    @Override
    public synchronized void activateRole(RoleDefinition role) {
        scheduleEnabled(_dao.readForAllNoRoleAndRoles(role));
    }

    /**
     * Unschedules the scheduled jobs of the role.
     */
    @Override
    public synchronized void deactivateRole(RoleDefinition role) {
        // getScheduledJobs returns a copy, so unscheduleJob can remove entries while this loop
        // runs.
        for (JobDefinition job : getScheduledJobs()) {
            // Compared as RoleDefinition objects. A job with no role has role "*".
            if (job.getRole().equals(role)) {
                try {
                    unscheduleJob(job.getJobId());
                }
                catch (JobException e) {
                    _logger.error(e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Schedules every enabled job that is not scheduled yet.
     */
    @Override
    public synchronized void noCluster() {
        scheduleEnabled(_dao.readAll());
    }

    @Override
    @Deprecated
    public void handleMerge(List<Node> mergedMembers, Node mergedInto) {
    }

    private void scheduleEnabled(List<JobDefinition> jobs) {
        for (JobDefinition job : jobs) {
            // Jobs that are already scheduled are skipped, so activating a role twice schedules
            // nothing new.
            if (job.isEnabled() && !_scheduled.containsKey(job.getJobId())) {
                try {
                    schedule(job);
                }
                catch (JobException e) {
                    _logger.error(e.getMessage(), e);
                }
            }
        }
    }

    private void schedule(JobDefinition job) throws JobException {
        String jobId = job.getJobId();
        JobDataMap data = new JobDataMap();
        data.put("job", job);
        // The start delay is in seconds: a delay of 30 starts the trigger 30,000 ms from now.
        int delay = job.getStartDelay() == null ? 0 : job.getStartDelay();
        // The trigger and the job both take the job id as their Quartz key. unscheduleJob and
        // isScheduled look the job up by that key.
        Trigger trigger = TriggerBuilder.newTrigger().withIdentity(jobId)
            .startAt(new Date(System.currentTimeMillis() + 1000L * delay))
            .withSchedule(scheduleOf(job)).build();
        try {
            // The stateful class is used when overlap is off, so no two runs of the job happen at
            // once.
            _scheduler.scheduleJob(JobBuilder.newJob(job.isOverlap() ? _jobClass : _statefulJobClass)
                .withIdentity(jobId).usingJobData(data).build(), trigger);
        }
        catch (SchedulerException e) {
            throw new JobException("Unable to schedule job [" + jobId + "]", e);
        }
        // The bookkeeping and JMX registration happen only after Quartz accepted the job.
        _scheduled.put(jobId, job);
        register(job);
        _logger.info("Scheduled job {} ({} {})", jobId, job.getType(),
            JobDefinition.TYPE_CRON.equals(job.getType()) ? job.getSchedule() : job.getTimer());
    }

    /**
     * A cron job runs on its Quartz cron schedule, a timer job every timer seconds.
     */
    private static ScheduleBuilder<? extends Trigger> scheduleOf(JobDefinition job)
            throws JobException {
        if (JobDefinition.TYPE_CRON.equals(job.getType())) {
            try {
                // A null schedule is caught here, as well as text that does not parse.
                return CronScheduleBuilder.cronSchedule(new CronExpression(job.getSchedule()));
            }
            catch (ParseException | IllegalArgumentException e) {
                throw new JobException("Job [" + job.getJobId() + "] has an invalid schedule ["
                        + job.getSchedule() + "]", e);
            }
        }
        if (JobDefinition.TYPE_TIMER.equals(job.getType())) {
            // A null or non-positive timer is rejected before it reaches Quartz.
            if (job.getTimer() == null || job.getTimer() <= 0) {
                throw new JobException("Job [" + job.getJobId() + "] has an invalid timer ["
                        + job.getTimer() + "]");
            }
            // Repeats every timer seconds with no end, starting at the trigger's start time.
            return SimpleScheduleBuilder.repeatSecondlyForever(job.getTimer());
        }
        throw new JobException("Job [" + job.getJobId() + "] has an unknown type [" + job.getType()
                + "]; use " + JobDefinition.TYPE_CRON + " or " + JobDefinition.TYPE_TIMER);
    }

    private static void register(JobDefinition job) {
        try {
            ObjectName name = objectName(job);
            // Any MBean already under this name is replaced, so scheduling the job again does not
            // fail on a duplicate name.
            if (_mbeans.isRegistered(name)) {
                _mbeans.unregisterMBean(name);
            }
            _mbeans.registerMBean(job, name);
        }
        catch (JMException e) {
            // JMX failures are only logged, and the job stays scheduled.
            _logger.warn("Unable to register job {} over JMX", job.getJobId(), e);
        }
    }

    private static void unregister(JobDefinition job) {
        try {
            ObjectName name = objectName(job);
            if (_mbeans.isRegistered(name)) {
                _mbeans.unregisterMBean(name);
            }
        }
        catch (JMException e) {
            _logger.warn("Unable to unregister job {} over JMX", job.getJobId(), e);
        }
    }

    private static ObjectName objectName(JobDefinition job) throws JMException {
        // quote escapes characters in the job id that are special in an ObjectName, such as ',' or
        // '='.
        return new ObjectName("com.belberen.moca:type=Jobs,name=" + ObjectName.quote(job.getJobId()));
    }

    private final Scheduler _scheduler;
    private final JobDefinitionDAO _dao;
    private final Class<? extends Job> _jobClass;
    private final Class<? extends Job> _statefulJobClass;
    private final boolean _clustered;
    /**
     * Keeps scheduling order for getScheduledJobs. It is read and written only in synchronized
     * methods.
     */
    private final Map<String, JobDefinition> _scheduled = new LinkedHashMap<String, JobDefinition>();

    private static final MBeanServer _mbeans = ManagementFactory.getPlatformMBeanServer();
    private static final Logger _logger = LogManager.getLogger(JobManager.class);
}
